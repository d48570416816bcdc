// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
