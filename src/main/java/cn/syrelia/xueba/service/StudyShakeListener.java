/*
 * Bridges ShakeDetector callbacks into StudyService, which debounces shakes and lowers efficiency;
 * this class only logs and forwards.
 */
package cn.syrelia.xueba.service;

import com.lidroid.xutils.util.LogUtils;

/**
 * 摇一摇回调
 */
class StudyShakeListener implements ShakeDetector.OnShakeListener {
    final StudyService service;

    StudyShakeListener(StudyService service) {
        this.service = service;
    }

    @Override
    public void onShake() {
        LogUtils.e("onShake");
        service.onShakeEfficiency();
    }
}
