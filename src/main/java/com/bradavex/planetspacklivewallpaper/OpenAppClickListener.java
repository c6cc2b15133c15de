/*
 * Click listener that passes every click to the OpenApp it holds by calling onOpenClick.
 */
package com.bradavex.planetspacklivewallpaper;

import android.view.View;

final class OpenAppClickListener implements View.OnClickListener {
    final OpenApp app;
    
    OpenAppClickListener(OpenApp openApp) {
      app = openApp;
    }

    public void onClick(View view) {
      app.onOpenClick();
    }
  }
