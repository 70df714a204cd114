package com.vallevel.standard.service.database.contract;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in teacher as the web page hands it to the course book screens: the identity JSON,
 * the tokens of the cloud and of the local server, and whether the books come from the SD card.
 */
public class UserExtraData implements Serializable {
    String identity = "";
    String password;
    String token;
    String localToken;
    String userId;
    String userName;
    boolean sdCard;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    /** Files of SD-card books are served by the local server, which takes its own token. */
    public String getTokenWithCheckLocal() {
        return sdCard && localToken != null ? localToken : token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isSDCard() {
        return sdCard;
    }

    public void setSDCard(boolean sdCard) {
        this.sdCard = sdCard;
    }

    /** The school's colours, carried in the identity as "colorConfigs". */
    public ColorConfigs getColorConfigs() {
        Object configs = null;
        try {
            configs = new JSONObject(identity).opt("colorConfigs");
        } catch (Exception e) {
        }
        return new ColorConfigs(configs == null ? "" : configs.toString());
    }
}
