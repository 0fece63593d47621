-- Stand-in del backend de RAIT: tablas y datos de muestra (los carga stubs/start).
DROP DATABASE IF EXISTS rait;
CREATE DATABASE rait CHARACTER SET utf8mb4;
USE rait;

CREATE TABLE escuelas (id INT AUTO_INCREMENT PRIMARY KEY, dominio VARCHAR(60), nombre VARCHAR(60));
CREATE TABLE version (version VARCHAR(10));
CREATE TABLE usuarios (matricula VARCHAR(40), correo VARCHAR(120), nombre VARCHAR(80), app VARCHAR(80),
  apm VARCHAR(80), contra VARCHAR(80), tipo VARCHAR(20), fecha VARCHAR(20), dominio VARCHAR(60),
  subdominio VARCHAR(40), estado VARCHAR(4) DEFAULT '0');
CREATE TABLE publicaciones (id INT AUTO_INCREMENT PRIMARY KEY, matricula VARCHAR(40), titulo VARCHAR(200),
  contenido TEXT, icono VARCHAR(20), fecha VARCHAR(20), hora VARCHAR(20), tipo VARCHAR(20),
  dominio VARCHAR(60), subdominio VARCHAR(40));
CREATE TABLE ubicacion (id INT AUTO_INCREMENT PRIMARY KEY, matricula VARCHAR(40), lat VARCHAR(30),
  lon VARCHAR(30), dominio VARCHAR(60), subdominio VARCHAR(40), estado VARCHAR(20), raitero VARCHAR(40));
CREATE TABLE mensajes (id INT AUTO_INCREMENT PRIMARY KEY, destinatario VARCHAR(120), texto VARCHAR(255));
CREATE TABLE historial (id INT AUTO_INCREMENT PRIMARY KEY, peaton VARCHAR(40), raitero VARCHAR(40),
  fecha VARCHAR(20), hora VARCHAR(20), lat VARCHAR(30), lon VARCHAR(30), dominio VARCHAR(60), subdominio VARCHAR(40));
CREATE TABLE puntos (matricula VARCHAR(40), dominio VARCHAR(60), subdominio VARCHAR(40), mis_puntos INT);
CREATE TABLE cupones (folio INT PRIMARY KEY, nombre VARCHAR(80), info VARCHAR(200), puntos INT,
  imagen VARCHAR(40), tipo CHAR(1));
CREATE TABLE cupones_usados (usuario VARCHAR(120), folio INT);
CREATE TABLE lugares (id INT AUTO_INCREMENT PRIMARY KEY, nombre VARCHAR(80), lat VARCHAR(30), lon VARCHAR(30),
  tipo VARCHAR(40));
CREATE TABLE raiteros_regreso (id INT AUTO_INCREMENT PRIMARY KEY, matricula VARCHAR(40), dominio VARCHAR(60),
  subdominio VARCHAR(40), lugar1 VARCHAR(80), lugar2 VARCHAR(80), lugar3 VARCHAR(80), lat DOUBLE, lon DOUBLE,
  posteo VARCHAR(255), estado VARCHAR(20));

INSERT INTO escuelas (dominio, nombre) VALUES ('@utcj.edu.mx', 'UTCJ'), ('@itcj.edu.mx', 'ITCJ'),
  ('@alumnos.uacj.mx', 'UACJ'), ('@uach.mx', 'UACH'), ('@utpn.edu.mx', 'UTPN');
INSERT INTO version VALUES ('4.6');
INSERT INTO lugares (nombre, lat, lon, tipo) VALUES
  ('Plaza Sendero', '31.6001', '-106.4052', 'L'), ('Parque Central', '31.6031', '-106.4121', 'L'),
  ('Soriana Las Torres', '31.5962', '-106.4133', 'L'), ('Estacion de camiones', '31.6046', '-106.4027', 'mochila'),
  ('Plaza Juarez Mall', '31.7221', '-106.4262', 'L'), ('Glorieta Tecnologico', '31.7171', '-106.4198', 'L'),
  ('Parque Chamizal', '31.7458', '-106.4493', 'L'), ('Pronaf', '31.7440', '-106.4401', 'L'),
  ('Plaza Campus 2', '31.5051', '-106.4231', 'L'), ('Parque UTPN', '31.4941', '-106.4151', 'L');
INSERT INTO cupones VALUES
  (101, 'Cafe', 'Un cafe americano', 2, 'cafe', 'g'), (102, 'Galletas', 'Paquete de galletas', 4, 'galletas', 'p'),
  (103, 'Refresco', 'Refresco de 600 ml', 6, 'refresco', 'r'), (104, 'Gasolina', '50 pesos de gasolina', 8, 'gasolina', 'r'),
  (105, 'Torta', 'Una torta de la cafeteria', 12, 'torta', 'p'), (106, 'Cine', 'Un boleto de cine', 16, 'cine', 'd'),
  (107, 'Libreta', 'Libreta profesional', 18, 'libreta', 'g'), (108, 'Comida', 'Comida corrida', 25, 'comida', 'r');

CREATE USER IF NOT EXISTS 'rait'@'localhost' IDENTIFIED BY 'rait';
GRANT ALL PRIVILEGES ON rait.* TO 'rait'@'localhost';
