javascript:(function(){var img=document.getElementsByTagName('img')[0];if(img){window.JavascriptInterface.copyImage(img.src);}})()
