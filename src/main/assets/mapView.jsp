<!DOCTYPE html>
<!-- The map page of ICBCMapActivity (window.Net). No map service is fetched: it draws the terminals, the user
     and a straight route on a plain field that drags and zooms. -->
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, user-scalable=no">
<title>map</title>
<style>
html, body, #map { margin: 0; width: 100%; height: 100%; overflow: hidden; }
#map { position: relative; background: #e8efe4; }
.mark { position: absolute; width: 20px; height: 20px; margin: -10px 0 0 -10px; border-radius: 10px;
	border: 2px solid #fff; font: bold 12px sans-serif; color: #fff; text-align: center; line-height: 20px; }
.me { background: #126cf3; } .branch { background: #c00000; } .atm { background: #e07000; } .coll { background: #008000; }
#zoom { position: absolute; right: 10px; bottom: 10px; }
#zoom button { width: 40px; height: 40px; font-size: 20px; }
svg { position: absolute; left: 0; top: 0; }
</style>
<script>
var nets = [];
var me = null, coll = null, route = null;
var center = { lat: 40.05928573668854, long: 116.37554453019875 };
var span = 0.03; // degrees of longitude across the map

function bounds() {
	var map = document.getElementById('map');
	var w = map.clientWidth, h = map.clientHeight;
	var lngSpan = span, latSpan = span * h / w;
	return { north: center.lat + latSpan / 2, east: center.long + lngSpan / 2,
		south: center.lat - latSpan / 2, west: center.long - lngSpan / 2, w: w, h: h };
}

function point(b, lat, lng) {
	return { x: (lng - b.west) * b.w / (b.east - b.west), y: (b.north - lat) * b.h / (b.north - b.south) };
}

function mark(b, lat, lng, cls, text, click) {
	var p = point(b, lat, lng);
	var m = document.createElement('div');
	m.className = 'mark ' + cls;
	m.style.left = p.x + 'px';
	m.style.top = p.y + 'px';
	m.innerHTML = text;
	if (click) m.onclick = click;
	document.getElementById('map').appendChild(m);
}

function draw() {
	var b = bounds();
	var map = document.getElementById('map');
	map.innerHTML = '';
	if (route) {
		var from = point(b, route[0], route[1]), to = point(b, route[2], route[3]);
		map.innerHTML = '<svg width="' + b.w + '" height="' + b.h + '"><line x1="' + from.x + '" y1="' + from.y
			+ '" x2="' + to.x + '" y2="' + to.y + '" stroke="#126cf3" stroke-width="4"/></svg>';
	}
	for (var i = 0; i < nets.length; i++) {
		mark(b, nets[i].lat, nets[i].long, nets[i].type == 3 ? 'branch' : 'atm', nets[i].type == 3 ? '行' : 'A', detail(i, false));
	}
	if (coll) mark(b, coll.lat, coll.long, 'coll', '★', detail(coll.index, true));
	if (me) mark(b, me.lat, me.long, 'me', '');
}

function detail(index, isColl) {
	return function (e) {
		e.stopPropagation();
		var b = bounds();
		Net.showNetDetail(b.north, b.east, b.south, b.west, index, isColl);
	};
}

function moved() {
	draw();
	var b = bounds();
	Net.moveNetDetail(b.north, b.east, b.south, b.west);
}

function showPosition(lat, lng) {
	me = { lat: lat, long: lng };
	center = { lat: lat, long: lng };
	draw();
}

function createAndShowNets() {
	nets = [];
	for (var i = 0; i < Net.getCount(); i++) {
		nets.push({ lat: Net.getNetLatAt(i), long: Net.getNetLongAt(i), name: Net.getNetNameAt(i), type: Net.getNetTerminalTypeAt(i) });
	}
	draw();
}

function setMapCenter(lat, lng) {
	center = { lat: lat, long: lng };
	moved();
}

function clearMarkers() {
	nets = [];
	coll = null;
	route = null;
	draw();
}

// No route service: the route is drawn as the straight way from start to end.
function calcRoute(fromLat, fromLng, toLat, toLng) {
	route = [fromLat, fromLng, toLat, toLng];
	center = { lat: (fromLat + toLat) / 2, long: (fromLng + toLng) / 2 };
	span = Math.max(span, Math.abs(fromLng - toLng) * 1.5, Math.abs(fromLat - toLat) * 1.5);
	draw();
}

function showCollection(index, type, lng, lat) {
	coll = { index: index, type: type, lat: lat, long: lng };
	center = { lat: lat, long: lng };
	draw();
	detail(index, true)({ stopPropagation: function () {} });
}

function zoom(factor) {
	span = span * factor;
	moved();
}

var drag = null;
function down(x, y) { drag = { x: x, y: y }; }
function move(x, y) {
	if (!drag) return;
	var b = bounds();
	center.long -= (x - drag.x) * (b.east - b.west) / b.w;
	center.lat += (y - drag.y) * (b.north - b.south) / b.h;
	drag = { x: x, y: y };
	moved();
}

window.onload = function () {
	var map = document.getElementById('map');
	map.onmousedown = function (e) { down(e.clientX, e.clientY); };
	map.onmousemove = function (e) { move(e.clientX, e.clientY); };
	map.ontouchstart = function (e) { down(e.touches[0].clientX, e.touches[0].clientY); };
	map.ontouchmove = function (e) { e.preventDefault(); move(e.touches[0].clientX, e.touches[0].clientY); };
	document.onmouseup = map.ontouchend = function () { drag = null; };
	draw();
};
</script>
</head>
<body>
<div id="map"></div>
<div id="zoom"><button onclick="zoom(0.5)">+</button><button onclick="zoom(2)">-</button></div>
</body>
</html>
