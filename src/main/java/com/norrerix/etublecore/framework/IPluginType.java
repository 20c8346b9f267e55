/*
 * Integer codes for plugin kinds; PluginEntry defaults to INVALID.
 */
package com.norrerix.etublecore.framework;

public interface IPluginType {

    int INVALID = -1;
    int PAPA = 0;
    int WATCHDATA = 1;
    int SHUASHUA = 2;
}
