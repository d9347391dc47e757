/*
 * Gives this package the inherited Traces members under a local name.
 */
package com.caltarex.wspagent.utils;

public class Traces extends alcatel.tess.hometop.gateways.utils.Traces {

}
