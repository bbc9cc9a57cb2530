/*
 * Connects the activity's annotated fields and its click handler to the views of the inflated
 * layout, and later detaches those fields. bind looks up each id in source, casts the view to the
 * field's declared type and stores it on target. Clicks on the province and city labels, both
 * contract-date labels, the commit button and the entry-date row all go to target.provinceorcity,
 * which tells them apart by view id. bind must run after the activity has set its layout, and
 * unbind clears the same fields afterwards.
 */
package com.mirito.wtkt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EmploymentInformationActivity$$ViewBinder<T extends com.mirito.wtkt.EmploymentInformationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent and castView throws when the view has another
   * type; the quoted description names the field or method in that error, so a renamed layout id
   * fails here at bind time rather than later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.gridView2, "field 'gridView2'");
    target.gridView2 = finder.castView(view, R.id.gridView2, "field 'gridView2'");
    view = finder.findRequiredView(source, R.id.gridView3, "field 'gridView3'");
    target.gridView3 = finder.castView(view, R.id.gridView3, "field 'gridView3'");
    // One lookup feeds both the field and its click listener, which is why the description names
    // both the field and the handler method.
    view = finder.findRequiredView(source, R.id.tv_province, "field 'mTvProvince' and method 'provinceorcity'");
    target.mTvProvince = finder.castView(view, R.id.tv_province, "field 'mTvProvince'");
    // DebouncingOnClickListener filters repeat clicks arriving in quick succession, so a fast
    // double tap reaches provinceorcity once instead of opening two pickers or sending two save
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.provinceorcity(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_city, "field 'mTvCity' and method 'provinceorcity'");
    target.mTvCity = finder.castView(view, R.id.tv_city, "field 'mTvCity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.provinceorcity(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.entry_date, "field 'entry_date'");
    target.entry_date = finder.castView(view, R.id.entry_date, "field 'entry_date'");
    view = finder.findRequiredView(source, R.id.tv_contract_end, "field 'tv_contract_end' and method 'provinceorcity'");
    target.tv_contract_end = finder.castView(view, R.id.tv_contract_end, "field 'tv_contract_end'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.provinceorcity(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_contract_start, "field 'tv_contract_start' and method 'provinceorcity'");
    target.tv_contract_start = finder.castView(view, R.id.tv_contract_start, "field 'tv_contract_start'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.provinceorcity(p0);
      }
    });
    // The text inputs get no listener; their contents are read only when the commit button is
    // handled and are checked by checkInfoComplete.
    view = finder.findRequiredView(source, R.id.et_companyt, "field 'et_companyt'");
    target.et_companyt = finder.castView(view, R.id.et_companyt, "field 'et_companyt'");
    view = finder.findRequiredView(source, R.id.et_companyt_phone, "field 'et_companyt_phone'");
    target.et_companyt_phone = finder.castView(view, R.id.et_companyt_phone, "field 'et_companyt_phone'");
    view = finder.findRequiredView(source, R.id.et_department, "field 'et_department'");
    target.et_department = finder.castView(view, R.id.et_department, "field 'et_department'");
    view = finder.findRequiredView(source, R.id.et_station, "field 'et_station'");
    target.et_station = finder.castView(view, R.id.et_station, "field 'et_station'");
    view = finder.findRequiredView(source, R.id.et_adress, "field 'et_adress'");
    target.et_adress = finder.castView(view, R.id.et_adress, "field 'et_adress'");
    view = finder.findRequiredView(source, R.id.et_emolument, "field 'et_emolument'");
    target.et_emolument = finder.castView(view, R.id.et_emolument, "field 'et_emolument'");
    view = finder.findRequiredView(source, R.id.et_official_emolument, "field 'et_official_emolument'");
    target.et_official_emolument = finder.castView(view, R.id.et_official_emolument, "field 'et_official_emolument'");
    view = finder.findRequiredView(source, R.id.et_other_allowance, "field 'et_other_allowance'");
    target.et_other_allowance = finder.castView(view, R.id.et_other_allowance, "field 'et_other_allowance'");
    view = finder.findRequiredView(source, R.id.commit_btn, "field 'commit_btn' and method 'provinceorcity'");
    target.commit_btn = finder.castView(view, R.id.commit_btn, "field 'commit_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.provinceorcity(p0);
      }
    });
    // The entry-date row has no field on the activity; it is looked up only to attach the click
    // handler, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.entry_layout, "method 'provinceorcity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.provinceorcity(p0);
      }
    });
  }

  /**
   * Sets every field that bind assigned back to null, so the activity stops referencing the views;
   * the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.gridView = null;
    target.gridView2 = null;
    target.gridView3 = null;
    target.mTvProvince = null;
    target.mTvCity = null;
    target.entry_date = null;
    target.tv_contract_end = null;
    target.tv_contract_start = null;
    target.et_companyt = null;
    target.et_companyt_phone = null;
    target.et_department = null;
    target.et_station = null;
    target.et_adress = null;
    target.et_emolument = null;
    target.et_official_emolument = null;
    target.et_other_allowance = null;
    target.commit_btn = null;
  }
}
