/*
 * Sends address changes and loads the province and city lists through UserModel, then reports each
 * outcome to the view. Each method wraps a UserModel observable in bind and subscribes with a
 * success handler and an error handler, and each handler calls two view callbacks in a fixed
 * order.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage.address

import android.content.Context
import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.City
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

class AddressPresenter(
        private val view: ViewInterface
) : LiveneeqPresenter(view) {

    /**
     * This is the callback contract the hosting screen implements; every request ends in exactly
     * one success or one failure callback plus a tip.
     */
    interface ViewInterface: Presenter.BaseViewInterface {

        fun onSucc()
        fun onFail()

        fun onLoadCitySucc(
                pCity : List<City>,
                cCity : List<City>
        )

        fun onLoadCityFail(

        )

        fun showTips(
                msg : String
        )
    }

    /**
     * On success, onSucc runs before the tip. On error, the tip is shown before onFail runs.
     */
    fun modifyAddress(
            provinceId : String,
            cityId : String,
            address : String
    ) {
        bind(UserModel.updateAddress(
                provinceId,
                cityId,
                address
        ))
         .subscribe(
                 {
                     view.onSucc()
                     view.showTips("修改成功")
                 },
                 {
                     // Only an ApiException carries a code and msg worth logging. Any other error
                     // is not logged, and the user sees the same failure tip either way.
                     if(it is ApiException)
                         Log.e(" -服务器返回-- "," "+it.code + "   "+it.msg)
                     view.showTips("修改失败")
                     view.onFail()
                 }
         )
    }

    fun requestCity(
            context: Context
    ) {
        // getCities emits a pair. Its first element is passed as pCity and its second as cCity.
        bind(UserModel.getCities(
                context
        )).subscribe(
                {
                    view.onLoadCitySucc(
                            it.first,
                            it.second
                    )
                },
                {
                    view.onLoadCityFail()
                    view.showTips("获取城市失败")

                }
        )
    }
}
