(function(){var s=document.getElementById('mx_night_style');if(s){s.parentNode.removeChild(s);}})();
