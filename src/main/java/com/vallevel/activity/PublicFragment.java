/*
 * Selects a fixed starting position for the inherited session list and changes nothing else.
 */
package com.vallevel.activity;

public class PublicFragment extends SessionListNewFragment {

    @Override
    protected int getInitialPosition() {
        return 4;
    }

}
