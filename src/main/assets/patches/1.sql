CREATE TABLE gt (_id INTEGER PRIMARY KEY, codigo TEXT, descricao TEXT);
CREATE TABLE sessao (_id INTEGER PRIMARY KEY, gt_id INTEGER, codigo TEXT, descricao TEXT, local TEXT, inicio INTEGER, fim INTEGER);
CREATE TABLE debatedor (_id INTEGER PRIMARY KEY, sessao_id INTEGER, nome TEXT, email TEXT, vinculo TEXT);
CREATE TABLE trabalho (_id INTEGER PRIMARY KEY, sessao_id INTEGER, codigo TEXT, descricao TEXT, tipo TEXT, local TEXT, inicio INTEGER, fim INTEGER, link TEXT, favorito INTEGER NOT NULL DEFAULT 0);
CREATE TABLE autor (_id INTEGER PRIMARY KEY, trabalho_id INTEGER, nome TEXT, email TEXT);
CREATE TABLE mesa (_id INTEGER PRIMARY KEY, codigo TEXT, nome TEXT, informacoes TEXT, local TEXT, inicio INTEGER, fim INTEGER, favorito INTEGER NOT NULL DEFAULT 0);
CREATE TABLE coordenador (_id INTEGER PRIMARY KEY, mesa_id INTEGER, nome TEXT, vinculo TEXT);
CREATE TABLE apresentador (_id INTEGER PRIMARY KEY, mesa_id INTEGER, nome TEXT, vinculo TEXT);

INSERT INTO gt (_id, codigo, descricao) VALUES
 (1, 'GT01', 'Linguística e Ensino'),
 (2, 'GT02', 'Literatura e Sociedade'),
 (3, 'GT03', 'Tradução e Tecnologia');

INSERT INTO sessao (_id, gt_id, codigo, descricao, local, inicio, fim) VALUES
 (1, 1, 'GT01-S2', 'Variação e ensino', 'Sala 101', 1810026000, 1810031400),
 (2, 1, 'GT01-S1', 'Gramática e leitura na escola', 'Sala 101', 1809939600, 1809945000),
 (3, 2, 'GT02-S1', 'Literatura brasileira', 'Sala 102', 1809957600, 1809964800),
 (4, 3, 'GT03-S1', 'Ferramentas de tradução', 'Sala 103', 1810044000, 1810051200);

INSERT INTO debatedor (_id, sessao_id, nome, email, vinculo) VALUES
 (1, 1, 'Lúcia Ramos', 'lucia.ramos@exemplo.edu.br', 'Universidade Estadual do Exemplo'),
 (2, 2, 'João Pereira', 'joao.pereira@exemplo.edu.br', 'Universidade Federal do Exemplo'),
 (3, 3, 'Natália Costa', 'natalia.costa@exemplo.edu.br', 'Instituto de Letras'),
 (4, 3, 'Marcos Teixeira', 'marcos.teixeira@exemplo.edu.br', 'Universidade Federal do Exemplo'),
 (5, 4, 'Otávio Reis', 'otavio.reis@exemplo.edu.br', 'Instituto Federal do Exemplo');

INSERT INTO trabalho (_id, sessao_id, codigo, descricao, tipo, local, inicio, fim) VALUES
 (1, 2, 'T01', 'O ensino de gramática na escola pública', 'Comunicação oral', 'Sala 101', 1809939600, 1809941400),
 (2, 2, 'T02', 'Leitura e escrita no ensino médio', 'Pôster', 'Sala 101', 1809941400, 1809943200),
 (3, 1, 'T03', 'Variação linguística em sala de aula', 'Comunicação oral', 'Sala 101', 1810026000, 1810027800),
 (4, 3, 'T04', 'Machado de Assis e a crítica social', 'Comunicação oral', 'Sala 102', 1809957600, 1809959400),
 (5, 3, 'T05', 'Literatura de cordel no Nordeste', 'Pôster', 'Sala 102', 1809959400, 1809961200),
 (6, 4, 'T06', 'Tradução automática de textos técnicos', 'Comunicação oral', 'Sala 103', 1810044000, 1810045800),
 (7, 4, 'T07', 'Corpora paralelos para tradutores', 'Comunicação oral', 'Sala 103', 1810045800, 1810047600);

INSERT INTO autor (_id, trabalho_id, nome, email) VALUES
 (1, 1, 'Bruno Lima', 'bruno.lima@exemplo.edu.br'),
 (2, 1, 'Ana Souza', 'ana.souza@exemplo.edu.br'),
 (3, 2, 'Carla Dias', 'carla.dias@exemplo.edu.br'),
 (4, 3, 'Daniel Rocha', 'daniel.rocha@exemplo.edu.br'),
 (5, 4, 'Elisa Martins', 'elisa.martins@exemplo.edu.br'),
 (6, 5, 'Fábio Nunes', 'fabio.nunes@exemplo.edu.br'),
 (7, 5, 'Gabriela Alves', 'gabriela.alves@exemplo.edu.br'),
 (8, 6, 'Heitor Campos', 'heitor.campos@exemplo.edu.br'),
 (9, 7, 'Isabel Freitas', 'isabel.freitas@exemplo.edu.br');

INSERT INTO mesa (_id, codigo, nome, informacoes, local, inicio, fim) VALUES
 (1, 'MR01', 'Políticas de ensino de línguas', 'Currículo e formação de professores.', 'Auditório', 1809964800, 1809970200),
 (2, 'MR02', 'Literatura e memória', 'Narrativas, arquivo e história.', 'Auditório', 1810051200, 1810056600),
 (3, 'MR03', 'Tecnologias para a tradução', 'Ferramentas digitais no trabalho do tradutor.', 'Auditório', 1810117800, 1810123200);

INSERT INTO coordenador (_id, mesa_id, nome, vinculo) VALUES
 (1, 1, 'Paula Mendes', 'Universidade Federal do Exemplo'),
 (2, 2, 'Tiago Barros', 'Instituto de Letras'),
 (3, 3, 'Vera Lopes', 'Instituto Federal do Exemplo');

INSERT INTO apresentador (_id, mesa_id, nome, vinculo) VALUES
 (1, 1, 'Sandra Vieira', 'Universidade Estadual do Exemplo'),
 (2, 1, 'Ricardo Gomes', 'Instituto de Letras'),
 (3, 2, 'Úrsula Campos', 'Universidade Federal do Exemplo'),
 (4, 3, 'Wagner Silva', 'Universidade Estadual do Exemplo');
