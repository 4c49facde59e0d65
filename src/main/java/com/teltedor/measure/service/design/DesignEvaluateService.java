package com.teltedor.measure.service.design;

/**
 * 外包设计服务接口
 */
public class DesignEvaluateService {

    /**
     * 请求结果回调
     */
    public interface DesignCallback<T, E> {
        void onSuccess(T result);

        void onFailure(E error);
    }
}
