// Stand-in for the folioreader fork's OnSaveHighlight: received highlights are stored.
package com.folioreader.ui.base;

public interface OnSaveHighlight {
    void onFinished();
}
