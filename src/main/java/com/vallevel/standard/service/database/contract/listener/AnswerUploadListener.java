/*
 * Upload callbacks: progress as current out of total, then the result.
 */
package com.vallevel.standard.service.database.contract.listener;

public interface AnswerUploadListener {
    void onProgress(int total, int current);

    void onResult(boolean success, boolean hasData);
}
