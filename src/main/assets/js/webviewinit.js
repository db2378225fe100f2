(function(){if(typeof window.onMXScriptReady=='function'){window.onMXScriptReady(window.MXScriptObject);}})();
