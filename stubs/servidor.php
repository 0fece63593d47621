<?php
// Stand-in del backend de RAIT (el servidor PHP + MySQL real no se puede tener aquí): router de
// `php -S` sobre MariaDB que atiende cada NOMBRE.php que llama la app, como dice shared/servidor.md.
// Cada llamada es un POST de formulario; la respuesta es texto plano.
$ruta = strtok($_SERVER['REQUEST_URI'], '?');
if (preg_match('#/imagenes/([A-Za-z0-9_]+\.png)$#', $ruta, $m)) {
    $archivo = __DIR__ . '/imagenes/' . $m[1];
    if (!is_file($archivo)) { http_response_code(404); exit; }
    header('Content-Type: image/png');
    readfile($archivo);
    exit;
}
$nombre = basename($ruta, '.php');
header('Content-Type: text/plain; charset=utf-8');
$db = new mysqli('localhost', 'rait', 'rait', 'rait');
$db->set_charset('utf8mb4');

// la app manda el formulario en ISO-8859-1 (UrlEncodedFormEntity sin juego de caracteres)
function p($campo) { return isset($_POST[$campo]) ? iconv('ISO-8859-1', 'UTF-8', $_POST[$campo]) : ''; }
// Ejecuta SQL con parámetros; devuelve las filas (listas) o null si no es consulta
function sql($q, ...$valores) {
    global $db;
    $st = $db->prepare($q);
    if ($valores) $st->bind_param(str_repeat('s', count($valores)), ...$valores);
    $st->execute();
    $r = $st->get_result();
    return $r ? $r->fetch_all(MYSQLI_NUM) : null;
}
// los valores (valor[]) que la app manda aparte del SQL de query, para sus ?
function valores() { return array_map(fn($v) => iconv('ISO-8859-1', 'UTF-8', $v), $_POST['valor'] ?? []); }
function lista($sep, $filas) {
    $partes = [count($filas)];
    foreach ($filas as $f) foreach ($f as $v) $partes[] = $v;
    return implode($sep, $partes);
}

switch ($nombre) {
case 'consulta_dom':
    echo lista(',', sql('SELECT dominio, nombre FROM escuelas ORDER BY id'));
    break;
case 'version':
    echo sql('SELECT version FROM version')[0][0];
    break;
case 'loginnew':
    $u = sql('SELECT tipo, matricula, estado, subdominio FROM usuarios WHERE correo = ? AND contra = ?', p('usu'), p('pas'));
    echo $u ? 'true,' . implode(',', $u[0]) : 'Usuario o contraseña incorrectos';
    break;
case 'logueo':
    sql('UPDATE usuarios SET estado = ? WHERE correo = ? OR CONCAT(matricula, dominio) = ?', p('pas'), p('usu'), p('usu'));
    break;
case 'registra_app':
    $dom = strstr(p('corr'), '@');
    if (sql('SELECT 1 FROM usuarios WHERE correo = ? OR (matricula = ? AND dominio = ?)', p('corr'), p('mat'), $dom)) {
        echo 'Ya estás registrado';
    } else {
        sql('INSERT INTO usuarios (matricula, correo, nombre, app, apm, contra, tipo, fecha, dominio, subdominio) VALUES (?,?,?,?,?,?,?,?,?,?)',
            p('mat'), p('corr'), p('nom'), p('app'), p('apm'), p('contra'), p('tipo'), p('fecha'), $dom, p('subdom'));
        echo 'Registro exitoso, ya puedes iniciar sesión';
    }
    break;
case 'muro':
    echo lista('&', sql('SELECT matricula, titulo, contenido, icono, CONCAT(fecha, " ", hora) FROM publicaciones WHERE fecha = ? AND dominio = ? ORDER BY id DESC', p('mat'), p('dom')));
    break;
case 'publicar':
    sql('INSERT INTO publicaciones (matricula, titulo, contenido, icono, fecha, hora, tipo, dominio, subdominio) VALUES (?,?,?,?,?,?,?,?,?)',
        p('mat'), p('tit'), p('cont'), p('icono'), p('fec'), p('hr'), p('tipo'), p('dominio'), p('subdom'));
    echo 'Publicación exitosa';
    break;
case 'alta':
case 'alta_back':
    sql('DELETE FROM ubicacion WHERE matricula = ? AND dominio = ?', p('mat'), p('dom'));
    sql('INSERT INTO ubicacion (matricula, lat, lon, dominio, subdominio, estado) VALUES (?,?,?,?,?,?)',
        p('mat'), p('lat'), p('lon'), p('dom'), p('subdom'), $nombre == 'alta' ? 'activo' : 'regreso');
    break;
case 'cancelar':
    sql('DELETE FROM ubicacion WHERE matricula = ? AND dominio = ?', p('mat'), p('dom'));
    break;
case 'buscarme2':
    echo sql('SELECT COUNT(*) FROM ubicacion WHERE matricula = ? AND dominio = ?', p('mat'), p('dom'))[0][0];
    break;
case 'buscarme':
    $r = sql('SELECT raitero FROM ubicacion WHERE matricula = ? AND dominio = ? AND raitero IS NOT NULL', p('mat'), p('dom'));
    echo $r ? '1,' . $r[0][0] : '0';
    break;
case 'bus_ubi':
    echo lista(',', sql("SELECT id, lat, lon, matricula, estado, COALESCE(raitero, '-') FROM ubicacion WHERE dominio = ? AND subdominio = ? AND estado IN ('activo', 'espera')", p('dom'), p('subdom')));
    break;
case 'dar_rait':
    sql("UPDATE ubicacion SET estado = 'espera', raitero = ? WHERE matricula = ? AND dominio = ?", p('matr'), p('mat'), p('dom'));
    sql('INSERT INTO mensajes (destinatario, texto) VALUES (?, ?)', p('mat') . p('dom'), p('matr') . ' va por ti!');
    break;
case 'crear_noti':
    sql('INSERT INTO mensajes (destinatario, texto) VALUES (?, ?)', p('mat'), p('matr'));
    break;
case 'notificar':
    $r = sql('SELECT id, texto FROM mensajes WHERE destinatario = ? ORDER BY id LIMIT 1', p('mat'));
    if ($r) {
        sql('DELETE FROM mensajes WHERE id = ?', $r[0][0]);
        echo $r[0][1];
    }
    break;
case 'historial':
    sql('INSERT INTO historial (peaton, raitero, fecha, hora, lat, lon, dominio, subdominio) VALUES (?,?,?,?,?,?,?,?)',
        p('matp'), p('matr'), p('fec'), p('hr'), p('lat'), p('lon'), p('dom'), p('subdom'));
    break;
case 'generar_punto':
    if (sql('SELECT 1 FROM puntos WHERE matricula = ? AND dominio = ?', p('mat'), p('dom'))) {
        sql('UPDATE puntos SET mis_puntos = mis_puntos + 1 WHERE matricula = ? AND dominio = ?', p('mat'), p('dom'));
    } else {
        sql('INSERT INTO puntos VALUES (?, ?, ?, 1)', p('mat'), p('dom'), p('subdom'));
    }
    break;
case 'checa_puntos':
    $r = sql('SELECT mis_puntos FROM puntos WHERE matricula = ? AND dominio = ?', p('mat'), p('dom'));
    echo $r ? $r[0][0] : 0;
    break;
case 'cupones2':
    echo lista('&', sql('SELECT folio, nombre, info, puntos, imagen, tipo FROM cupones ORDER BY puntos, folio'));
    break;
case 'cup_usados':
    echo lista(',', sql('SELECT folio FROM cupones_usados WHERE usuario = ?', p('mat')));
    break;
case 'top_puntos':
    echo implode(',', array_column(sql(p('query'), ...valores()), 0));
    break;
case 'ranking':
    $db->query('SET @num = 0');
    echo lista(',', sql(p('query'), ...valores()));
    break;
case 'raitero_alta_regreso':
    sql(p('query'), ...valores());
    break;
case 'ubicacion_puntos_back':
    echo lista(',', sql('SELECT nombre, lat, lon, tipo FROM lugares ORDER BY id'));
    break;
case 'coordenadas_lugar':
    echo lista(',', sql('SELECT lat, lon FROM lugares WHERE nombre = ? LIMIT 1', p('mat')));
    break;
case 'ubicacion_raiteros_back':
    echo lista('%', sql("SELECT matricula, lat, lon, IF(posteo = '', ' ', posteo) FROM raiteros_regreso WHERE dominio = ? AND subdominio = ? AND estado = 'espera' AND ? IN (lugar1, lugar2, lugar3)",
        p('dom'), p('subdom'), p('mat')));
    break;
case 'dar_rait_back':
    sql('UPDATE ubicacion SET raitero = ? WHERE matricula = ? AND dominio = ?', p('matr'), p('mat'), p('dom'));
    break;
case 'checar_cancelado':
    echo sql("SELECT 1 FROM ubicacion WHERE matricula = ? AND dominio = ? AND estado = 'cancelado'", p('mat'), p('dom')) ? 'true' : 'false';
    break;
case 'buscar_peatones_regreso_lugar':
    echo lista('&', sql("SELECT matricula, lat, lon, estado FROM ubicacion WHERE raitero = ? AND dominio = ? AND subdominio = ? AND estado IN ('regreso', 'abordo')", p('mat'), p('dom'), p('subdom')));
    break;
case 'abordo':
    sql("UPDATE ubicacion SET estado = 'abordo' WHERE matricula = ? AND dominio = ?", p('mat'), p('dom'));
    break;
default:
    http_response_code(404);
    echo 'No existe ' . $nombre;
}
