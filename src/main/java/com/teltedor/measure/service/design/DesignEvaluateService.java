package com.teltedor.measure.service.design;

/**
 * 外包设计服务接口
 */
public class DesignEvaluateService {

    /**
     * 请求结果回调：第一个类型是失败时的内容，第二个是成功时的结果
     */
    public interface DesignCallback<E, T> {
        void onSuccess(T result);

        void onFailure(E error);
    }
}
