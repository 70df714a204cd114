/*
 * A class group as the server sends it; toClassGroup lowers its id.
 */
package com.vallevel.standard.service.database.contract;

public class ClassGroupResponse {
    String id;
    String name;
}
