/*
 * Holds a topic's id and name; this class exposes no accessors.
 */
package com.vallevel.standard.service.database.contract;

public class TopicResponse {
    String id;
    String name;
}
