/*
 * Binds the dialog's send and delete buttons by id and clears them again on unbind, which throws
 * if called twice.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

public class BBXFitSegmentDialog_ViewBinding implements Unbinder {
  private BBXFitSegmentDialog target;

  public BBXFitSegmentDialog_ViewBinding(BBXFitSegmentDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public BBXFitSegmentDialog_ViewBinding(BBXFitSegmentDialog target, View source) {
    this.target = target;

    // Both lookups throw, naming the field, if the layout lacks the id or the view has another
    // type.
    target.fitSegmentButton = Utils.findRequiredViewAsType(source, R.id.fitSegment, "field 'fitSegmentButton'", Button.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.fitSegmentDelete, "field 'deleteButton'", Button.class);
  }

  @Override
  public void unbind() {
    BBXFitSegmentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fitSegmentButton = null;
    target.deleteButton = null;
  }
}
