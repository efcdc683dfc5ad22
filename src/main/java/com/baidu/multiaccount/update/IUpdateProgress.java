/*
 * Receives download progress percentages and the final outcome of a download.
 */
package com.baidu.multiaccount.update;

public interface IUpdateProgress {

    void setUpdateProgress(int percent, boolean complete, boolean success, int result);

}
