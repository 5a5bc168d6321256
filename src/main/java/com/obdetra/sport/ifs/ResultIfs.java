/*
 * Result code constant; presenters treat 0 from the server as success.
 */
package com.obdetra.sport.ifs;

public interface ResultIfs {

    int RESULT_SUCCESS = 0;
}
