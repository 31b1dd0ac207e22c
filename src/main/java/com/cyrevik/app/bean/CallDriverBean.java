package com.cyrevik.app.bean;

import com.cyrevik.app.domain.FreeLineBean;

/**
 * The trip a passenger calls a driver for: origin and destination names and coordinates, passed
 * to the call screens as a Serializable extra. FreeLineBean already holds exactly these fields,
 * so this is that bean under the name the call screens use.
 */
public class CallDriverBean extends FreeLineBean {
}
