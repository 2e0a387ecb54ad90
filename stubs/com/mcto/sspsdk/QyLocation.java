/*
 * Stand-in for the IQY (iQIYI) ad SDK, written for this project from its callers: init answers
 * success for a non-empty app id and failure otherwise.
 */
package com.mcto.sspsdk;

public class QyLocation {
}
