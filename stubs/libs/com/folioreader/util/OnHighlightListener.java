// Stand-in for the folioreader fork's OnHighlightListener: a highlight was made, changed or removed.
package com.folioreader.util;

import com.folioreader.model.HighLight;

public interface OnHighlightListener {
    void onHighlight(HighLight highlight, HighLight.HighLightAction type);
}
