package com.vallevel.activity.zoom;

/**
 * The state of the session screen's current page; the screen keeps one but reads no member of it.
 */
class PageState {
}
