package com.vallevel.standard.service.controller.web;

import com.vallevel.standard.service.controller.Controller;

import fi.iki.elonen.NanoHTTPD;

/**
 * LoginWithQR: the teacher's login page. It signs in through api/eql/login and hands the identity
 * (with the cloud token) to the app's bridge, which opens the course books; once the bridge finds an
 * SD card (changeSDCardCoursebookLibVisible(true)) a second button opens the SD card's books; Advanced
 * asks the bridge for the app's settings panel (setting()).
 */
public class AccountController implements Controller {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
            + "<form id=\"f\"><input id=\"u\" placeholder=\"User name\"><input id=\"p\" type=\"password\" placeholder=\"Password\">"
            + "<button>Sign in</button><button id=\"s\" type=\"button\" style=\"display:none\">SD card library</button></form>"
            + "<button type=\"button\" onclick=\"window.androidEQ.setting()\">Advanced</button><div id=\"e\"></div><script>"
            + "function go(sd){var u=document.getElementById('u').value,p=document.getElementById('p').value;"
            + "fetch('api/eql/login?userName='+encodeURIComponent(u)+'&password='+encodeURIComponent(p)+'&isOffline=false')"
            + ".then(function(r){return r.json().then(function(j){if(!r.ok)throw j;return j;});})"
            + ".then(function(j){window.androidEQ.startCourseBook(JSON.stringify(j),p,sd);})"
            + ".catch(function(j){document.getElementById('e').textContent=j.message||'Sign in failed';});return false;}"
            + "document.getElementById('f').onsubmit=function(){return go(false);};document.getElementById('s').onclick=function(){go(true);};"
            + "window.changeSDCardCoursebookLibVisible=function(v){document.getElementById('s').style.display=v?'':'none';};"
            + "window.androidEQ.checkSDCardCoursebookLibVisible();"
            + "</script></body></html>";

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session, String path) {
        if (!"LoginWithQR".equalsIgnoreCase(path))
            return null;
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", PAGE);
    }
}
