/*
 * Lets the user pick a province, and optionally a city, from two lists and edit a street address,
 * then submits them through AddressPresenter. The presenter delivers provinces and all cities
 * together in onLoadCitySucc. cities holds only the subset whose parentId matches the chosen
 * province and is rebuilt on each province choice. The initial selections come from the
 * "province", "city" and "address" intent extras, matched by name. On success an address event
 * carries the three values and the screen closes.
 */
package cn.lanvavik.adatafintech.ui.mine.profile.homepage.address

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.data.dto.City
import cn.lanvavik.adatafintech.event.UserEvent
import kotlinx.android.synthetic.main.activity_address.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 修改地址: province list, the cities of the chosen province, and the street address.
 */
class AddressActivity : LiveneeqActivity(), AddressPresenter.ViewInterface {

    val presenter = AddressPresenter(this)

    val provinces: MutableList<City> = arrayListOf()
    /**
     * allCities keeps every city from the presenter. cities is the filtered list the city adapter
     * draws, so it is changed in place rather than replaced.
     */
    val allCities: MutableList<City> = arrayListOf()
    val cities: MutableList<City> = arrayListOf()
    val provinceAdapter = PCityListAdapter(provinces)
    val cityAdapter = PCityListAdapter(cities)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        setUpView()
        setUpEvent()
        presenter.requestCity(this)
    }

    private fun setUpView() {
        setReturnTitle("账号信息")
        addressET.setText(intent.getStringExtra("address") ?: "")
        provinceRV.layoutManager = LinearLayoutManager(this)
        provinceRV.adapter = provinceAdapter
        cityRV.layoutManager = LinearLayoutManager(this)
        cityRV.adapter = cityAdapter
    }

    private fun setUpEvent() {
        returnButton.onClick { finish() }
        // A new province drops the city choice before the city list is refilled, so a city from
        // the old province cannot stay selected.
        provinceAdapter.onItemClickListener = {
            cityAdapter.selectCity = null
            showCities(it)
        }
        actionBtn.onClick {
            val province = provinceAdapter.selectCity
            if (province == null) {
                toast("请选择省份")
            } else {
                // With no city selected, an empty city name is sent. The address is the trimmed
                // text of the field.
                presenter.modifyAddress(province.name, cityAdapter.selectCity?.name ?: "", address)
            }
        }
    }

    val address: String
        get() = addressET.text.toString().trim()

    fun showCities(province: City) {
        cities.clear()
        cities.addAll(allCities.filter { it.parentId == province.id })
        cityAdapter.notifyDataSetChanged()
    }

    override fun onLoadCitySucc(pCity: List<City>, cCity: List<City>) {
        provinces.clear()
        provinces.addAll(pCity)
        allCities.clear()
        allCities.addAll(cCity)
        // Preselection is by exact name. If no province matches, nothing is selected and the city
        // list stays empty.
        val province = provinces.firstOrNull { it.name == intent.getStringExtra("province") }
        provinceAdapter.selectCity = province
        provinceAdapter.notifyDataSetChanged()
        if (province != null) {
            showCities(province)
            // The city can only be preselected after showCities has filled cities for that
            // province.
            cityAdapter.selectCity = cities.firstOrNull { it.name == intent.getStringExtra("city") }
            cityAdapter.notifyDataSetChanged()
        }
    }

    override fun onLoadCityFail() {
    }

    override fun onSucc() {
        UserEvent.sendAddressEvent(arrayOf(provinceAdapter.selectCity?.name ?: "",
                cityAdapter.selectCity?.name ?: "", address))
        finish()
    }

    override fun onFail() {
    }

    override fun showTips(msg: String) {
        toast(msg)
    }
}
