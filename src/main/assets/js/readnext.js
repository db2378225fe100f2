(function(){window.readnext.onReadingMode(mxRead.body,mxRead.nextUrl());})();
