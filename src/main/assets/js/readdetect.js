(function(){if(window.mxRead&&mxRead.body.replace(/<[^>]*>/g,'').length>300){window.readdetect.onReadingMode(mxRead.body,mxRead.nextUrl());}})();
