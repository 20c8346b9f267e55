/*
 * Holds a secure element's zone, version and a raw command map as public mutable fields; cmds
 * starts as an empty HashMap, so it is non-null unless reassigned.
 */
package com.norrerix.etublecore.business.se;

import java.util.HashMap;
import java.util.Map;

public final class SeInfo {

    public String zone; // 地区
    public String ver; // SE版本号
    public Map cmds = new HashMap();

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ")
                .append("zone: " + zone)
                .append(", ver: " + ver)
                .append(", cmds: " + cmds)
                .append(" ]");
        return builder.toString();
    }
}
