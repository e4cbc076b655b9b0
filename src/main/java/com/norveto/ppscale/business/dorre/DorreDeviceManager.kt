/*
 * Shared manager for Dorre scales. At construction it binds the Dorre delegate and exposes the
 * Dorre device helper. It also passes the get and set edit-state requests straight to that
 * delegate.
 */
package com.norveto.ppscale.business.dorre

import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface
import com.norveto.ppscale.business.torre.TorreDeviceHelper
import com.norveto.ppscale.business.torre.TorreDeviceManager

/**
 * 数据管理者
 */
class DorreDeviceManager : TorreDeviceManager() {

    init {
        // The delegate is bound during construction, so getDelegate works right after instance is
        // first used.
        initDelegate()
    }

    companion object {
        private val instance1: DorreDeviceManager by lazy { DorreDeviceManager() }

        val instance: DorreDeviceManager
            get() = instance1
    }

    override fun initDelegate() {
        delegate = DorreDelegate.instanceDorre
    }

    fun getDelegate(): DorreDelegate {
        // The cast holds because initDelegate only assigns DorreDelegate. If anything assigns
        // another type, this throws ClassCastException.
        return delegate as DorreDelegate
    }

    override fun getDeviceHelper(): TorreDeviceHelper {
        return ProtocalDorreDeviceHelper.instance
    }

    /**
     * 获取设备用户信息修改标识
     */
    fun getUserInfoEditState(modeChangeInterface: PPTorreDeviceModeChangeInterface?) {
        getDelegate().getUserInfoEditState(modeChangeInterface)
    }

    /**
     * 设置设备用户信息修改标识
     */
    fun setUserInfoEditState(isEdit: Boolean, modeChangeInterface: PPTorreDeviceModeChangeInterface?) {
        getDelegate().setUserInfoEditState(isEdit, modeChangeInterface)
    }
}
