/*
 * RecyclerView adapter that shows stored HealthInfo readings as rows. addDatas swaps in a new list
 * and triggers a full refresh. onBindViewHolder fills in the timestamp, status and address, then
 * builds a summary string whose wording depends on the reading's device type code from Constants.
 */
package com.dorsalia.btms.component;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalia.btms.R;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.model.HealthInfo;
import com.dorsalia.btms.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SheetAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter: addDatas copies the elements in, so later changes to the caller's list
     * do not show until addDatas runs again.
     */
    private List<HealthInfo> datas = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvTimeStamp;
        public final TextView tvType;
        public final TextView tvBtsn;
        public final TextView tvContent;
        public final TextView tvStatus;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tvTimeStamp = view.findViewById(R.id.tv_timestamp);
            tvType = view.findViewById(R.id.tv_type);
            tvBtsn = view.findViewById(R.id.tv_btsn);
            tvContent = view.findViewById(R.id.tv_content);
            tvStatus = view.findViewById(R.id.tv_status);
        }

        public TextView getTvBtsn() {
            return tvBtsn;
        }

        public TextView getTvContent() {
            return tvContent;
        }

        public TextView getTvStatus() {
            return tvStatus;
        }

        public TextView getTvTimeStamp() {
            return tvTimeStamp;
        }

        public TextView getTvType() {
            return tvType;
        }
    }

    public void addDatas(List<HealthInfo> healthInfos) {
        // Replaces the contents rather than appending to them; a null list makes addAll throw.
        datas.clear();
        datas.addAll(healthInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder type.
        ViewHolder mHolder = (ViewHolder) holder;
        HealthInfo healthInfo = datas.get(position);

        // actualtime is stored in seconds and converted to milliseconds in long arithmetic; for
        // example, 1000 becomes 1000000 ms.
        mHolder.getTvTimeStamp().setText(DateUtil.formatDate(healthInfo.getActualtime() * 1000, "yyyy年MM月dd日 HH:mm:ss"));
        mHolder.getTvStatus().setText(healthInfo.getStatus());
        mHolder.getTvBtsn().setText(healthInfo.getAddress());

        int type = healthInfo.getType();
        // Types with no branch below, such as 5 or 8, get an empty content string.
        StringBuffer sbf = new StringBuffer();

        //血氧
        if (Constants.DEVICE_TYPE_OXYGEN_SATURATION == type) {
            // Example: if getOxygensaturation and getPulserate yield 98 and 72, the text is
            // OxygenSaturation=98%,Pulserate=72bpm.
            mHolder.getTvType().setText("Oxygen saturation");
            sbf.append("OxygenSaturation=");
            sbf.append(healthInfo.getOxygensaturation());
            sbf.append("%,");
            sbf.append("Pulserate=");
            sbf.append(healthInfo.getPulserate());
            sbf.append("bpm");
        }else if (Constants.DEVICE_TYPE_BLOOD_PRESSURE == type) {
            // Example: systolic, diastolic and heart rate values of 120, 80 and 70 give
            // Systolicbp=120mmHG,Diastolicbp=80mmHG,Heartrate=70bpm.
            mHolder.getTvType().setText("Blood Pressure");
            sbf.append("Systolicbp=");
            sbf.append(healthInfo.getSystolicbp());
            sbf.append("mmHG,");
            sbf.append("Diastolicbp=");
            sbf.append(healthInfo.getDiastolicbp());
            sbf.append("mmHG,");
            sbf.append("Heartrate=");
            sbf.append(healthInfo.getHeartrate());
            sbf.append("bpm");
        } else if (Constants.DEVICE_TYPE_WEIGHT_SCALE == type) {
            mHolder.getTvType().setText("Weight Scale");
            sbf.append("Weight=");
            sbf.append(healthInfo.getWeight());
            sbf.append("kg");
        } else if (Constants.DEVICE_TYPE_BLOOD_SUGAR == type) {
            mHolder.getTvType().setText("Blood Sugar");
            sbf.append("Glucose=");
            sbf.append(healthInfo.getGlucose());
            sbf.append("mmol/L");
        } else if (Constants.DEVICE_TYPE_NEW_SPIRO == type) {
            // The test result string is shown as stored; a null result appears as the text null.
            mHolder.getTvType().setText("Spiro-BH-01");
                sbf.append("testresult=");
                sbf.append(healthInfo.getTestresult());
        }
        mHolder.getTvContent().setText(sbf.toString());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself, while passing the
        // parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);
        return new ViewHolder(view);
    }

}
