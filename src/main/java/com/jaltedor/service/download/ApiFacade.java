/*
 * Wraps one ServiceClient, built from Utils.SERVER_URL and the given user, and passes every public
 * call to the client method of the same name with its arguments unchanged. The facade keeps no
 * state of its own and adds no checks or call ordering, so any such rules or errors come from
 * ServiceClient.
 */
package com.jaltedor.service.download;

import com.vallevel.standard.service.common.Utils;
import com.vallevel.standard.service.nanohttpd.User;

public class ApiFacade {
    private ServiceClient api;

    public ApiFacade(User user) {
        // The client is created once per facade, and every method reuses this client and user.
        api = new ServiceClient(new ServerConfig(Utils.SERVER_URL),user);
    }

    public void sync() {
        api.sync();
    }

    public void fetch(String query) {
        api.fetch(query);
    }

    public void post(String name, String json){
        api.post(name,json);
    }

    public void put(String name, String query, String json){
        api.put(name, query, json);
    }

    public void patch(String name, String query, String json, String key){
        api.patch(name, query, json, key);
    }

    public void remove(String query){
        api.remove(query);
    }

    public void update(String query, String json){
        api.update(query, json);
    }

    public void replace(String name, String query, String json){
        api.replace(name, query, json);
    }

    public void check(String query){
        api.check(query);
    }

    public void submit(String query, String json, String id){
        api.submit(query, json, id);
    }

    public void open(String data){
        api.open(data);
    }

    public void close(String data){
        api.close(data);
    }

    public void reset(String data){
        api.reset(data);
    }

}
