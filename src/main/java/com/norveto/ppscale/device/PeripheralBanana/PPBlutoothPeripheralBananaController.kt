/*
 * Handles scan advertisements for the Banana peripheral on the base controller's executor. It
 * strips a prefix whose size depends on the advertisement length, checks the signature through the
 * ProtocolManager singleton, and passes valid data with the current deviceModel to
 * handleSearchData. The data-change listener is stored on that same singleton, not on this
 * controller.
 */
package com.norveto.ppscale.device.PeripheralBanana

import com.dornenex.ppbase.util.Logger
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener
import com.norveto.ppscale.business.protocol.ProtocolManager
import com.norveto.ppscale.device.PPBlutoothPeripheralBaseController

class PPBlutoothPeripheralBananaController : PPBlutoothPeripheralBaseController() {

   override fun onSearchResponse(data: String?) {
       // When executorService is null the whole response is dropped, and a null data string does
       // nothing.
       executorService?.execute {
           data?.let {
               var outData: String
               // Longer advertisements carry 16 leading characters before the payload, shorter ones 12
               if (it.length >= 38) {
                   outData = it.substring(16)
                   if (ProtocolManager.getInstance().isSignValid(outData)){
                       ProtocolManager.getInstance().handleSearchData(outData, deviceModel)
                   }else{
                       Logger.e("onSearchResponse sign is error outData:$outData")
                   }

               } else if (it.length >= 34){
                   outData = it.substring(12)
                   if (ProtocolManager.getInstance().isSignValid(outData)){
                       ProtocolManager.getInstance().handleSearchData(outData, deviceModel)
                   }else{
                       Logger.e("onSearchResponse sign is error outData:$outData")
                   }
               }
           }
       }
    }

    fun registDataChangeListener(dataChangeListener: PPDataChangeListener?) {
        // Each call replaces the previous listener.
        ProtocolManager.getInstance().dataChangeListener = dataChangeListener
    }
}
