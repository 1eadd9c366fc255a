// Stand-in for the Baidu map SDK (com.baidu.mapapi): an image for a map marker (nothing is drawn here).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
