// Stand-in for the folioreader fork's ReadLocatorListener: the reading position changed.
package com.folioreader.util;

import com.folioreader.model.locators.ReadLocator;

public interface ReadLocatorListener {
    void saveReadLocator(ReadLocator readLocator);
}
