/*
 * Inherits all of WebPageActivity unchanged, as its own activity class.
 */
package com.vallevel.activity;

public class WebPagePortraitActivity extends WebPageActivity {

}
