/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers.
 */
package com.mcto.sspsdk;

public class QyLocation {
}
