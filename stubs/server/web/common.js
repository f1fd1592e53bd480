/* Stand-in for the app's server: shared script of the hybrid pages (reads window.DATA from data.js and the query string). */
function q(name) { var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search); return m ? decodeURIComponent(m[1]) : ''; }
function app(fn) { var a = Array.prototype.slice.call(arguments, 1); if (window.App && typeof window.App[fn] === 'function') { return window.App[fn].apply(window.App, a); } }
function el(tag, text, cls) { var e = document.createElement(tag); if (text) e.textContent = text; if (cls) e.className = cls; return e; }
function companyRow(c, onclick) {
  var li = el('li'); var img = el('img'); img.src = c.logo; img.width = 24; li.appendChild(img);
  li.appendChild(el('span', c.short_name + (c.code ? ' ' + c.code : ''))); if (c.newest_stock) li.appendChild(el('em', c.newest_stock + ' (' + c.pchg + '%)'));
  li.onclick = onclick; return li;
}
