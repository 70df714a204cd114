package com.tornevio.standard.bean;

import com.vallevel.domain.ChannelSchoolResponse;

/**
 * A church (school) as the white-label build looks it up; the same reply as ChannelSchoolResponse.
 */
public class MCHSchoolResponse extends ChannelSchoolResponse {
}
