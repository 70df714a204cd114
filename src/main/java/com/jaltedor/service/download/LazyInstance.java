/*
 * Builds its value on the first getInstance call through createInstance and caches it for later
 * calls.
 */
package com.jaltedor.service.download;

public abstract class LazyInstance<ClientConfig> {
    private ClientConfig instance;

    protected abstract ClientConfig createInstance();

    public synchronized ClientConfig getInstance(){
        // A null result is not cached, so createInstance runs again on the next call.
        if(instance==null){
            instance = createInstance();
        }
        return instance;
    }

}
