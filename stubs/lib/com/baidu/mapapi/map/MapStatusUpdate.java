/* Plain stand-in for the Baidu map SDK, a map renderer that is not rebuilt here: a change of the map's zoom or centre. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
