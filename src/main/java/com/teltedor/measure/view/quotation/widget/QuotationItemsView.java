/*
 * Builds the rows for one quotation as a stacked list: a header row with the category and a total
 * price, then one row per service, with dividers between them. A caller sets the model with
 * setData and then calls getAddedDataView. That method adds the header first and keeps its price
 * TextView, then adds item rows through addItemRow. Each item row adds its amount to materialTotal
 * or serviceTotal. Only after every row is added is the summed total written into the header. The
 * totals start at zero and are only ever added to.
 */
package com.teltedor.measure.view.quotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model.quotation.ServiceModel;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 采购报价单详情中每个房型的材料、服务项
 */
public class QuotationItemsView extends LinearLayout
{
    private Context context;
    private QuoDataModel.QuotationModel quotation;
    private LayoutInflater inflater;
    private View rowView;
    private TextView roomPriceView;
    private TextView servicePriceView;
    private String tag = "1211";


    /**
     * Sum of price × count over rows added with a non-zero pos.
     */
    private float materialTotal;
    /**
     * Sum of (price + material_price) × count over rows added with pos 0.
     */
    private float serviceTotal;
    /**
     * Assigned only in getAddedDataView, so it reads 0 until that method runs.
     */
    private float totalExpense;


    public QuotationItemsView(Context context)
    {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setOrientation(VERTICAL);
    }

    /**
     * Unlike the other constructors this one does not call setOrientation, so the orientation
     * comes from the XML attributes or LinearLayout's horizontal default.
     */
    public QuotationItemsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }

    public QuotationItemsView(Context context, String tag)
    {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setOrientation(VERTICAL);
        this.tag = tag;

    }

    /**
     * Must be called before getAddedDataView, because that method and addRoomRow read quotation
     * without a null check.
     */
    public void setData(QuoDataModel.QuotationModel quotationModel){
        this.quotation = quotationModel;
    }
    public QuotationItemsView getAddedDataView()
    {
        // The header goes in first so that it sits on top, and so that roomPriceView exists before
        // the total is written below.
        addRoomRow();//添加room
        ArrayList<ServiceModel> serviceList = quotation.services;
        if (serviceList != null)
        {
            for (int i = 0; i < serviceList.size(); i++)
            {
                // Always passes pos 0, so every service takes the service branch and adds to
                // serviceTotal.
                addView(addItemRow(serviceList.get(i), 0));//添加服务项
                // Dividers go only between rows; with 3 services this adds 2, and the divider
                // after the loop makes 3. With a null or empty list, only that final divider
                // follows the header.
                if (i != serviceList.size() - 1)
                {
                    addView(createDividerView(Color.parseColor("#d9d9d9")));//divider
                }
            }
        }

        addView(createDividerView(Color.parseColor("#d9d9d9")));//divider

        //计算总价
        totalExpense = materialTotal + serviceTotal;

        roomPriceView.setText(formatPrice(totalExpense) + "元");

        return this;
    }


    public View createDividerView(int color)
    {
        // The divider spans the full width and is one pixel high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View dividerLine = new View(context);
        dividerLine.setLayoutParams(lp);
        dividerLine.setBackgroundColor(color);
        return dividerLine;
    }

    public void addRoomRow()
    {
        rowView = inflater.inflate(R.layout.item2_quotation_list, null);
        TextView roomNameView = (TextView) rowView.findViewById(R.id.tv_roomname);
        roomPriceView = (TextView) rowView.findViewById(R.id.tv_room_price);
        roomNameView.setText(quotation.category);
        addView(rowView);
    }

    public void addServiceRow(String title)
    {
        // Overwrites rowView like the other row builders do, and keeps this row's price TextView
        // in servicePriceView.
        rowView = inflater.inflate(R.layout.item3_quotation_list, null);
        servicePriceView = (TextView) rowView.findViewById(R.id.tv_service_price);
        TextView serviceDetailView = (TextView) rowView.findViewById(R.id.tv_service);
        serviceDetailView.setText(title);
        addView(rowView);

    }


    /**
     * A non-zero pos shows obj (a ServiceModel) as a material and zero as a service. Any other
     * type throws ClassCastException on the cast.
     */
    public View addItemRow(Object obj, int pos)
    {
        rowView = inflater.inflate(R.layout.item1_quotation_list, null);

        TextView titleView = (TextView) rowView.findViewById(R.id.tv_title);
        TextView detailView = (TextView) rowView.findViewById(R.id.tv_detail);
        TextView priceView = (TextView) rowView.findViewById(R.id.tv_price);
        TextView numberView = (TextView) rowView.findViewById(R.id.tv_area);

        // The title is hidden in both branches, so the detail text's left margin is set to zero to
        // start it at the row's edge.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) detailView.getLayoutParams();
        lp.leftMargin = 0;

        if (pos != 0)
        {
            ServiceModel m = (ServiceModel) obj;
            titleView.setVisibility(GONE);
            detailView.setLayoutParams(lp);
            detailView.setText(m.name);
            numberView.setText(m.count + m.unit);
            priceView.setText(formatPrice(m.price) + "元");
            // For example, price 12.5 with count 4 adds 50 to materialTotal.
            materialTotal += (m.price * m.count);
        } else
        {
            ServiceModel s = (ServiceModel) obj;
            titleView.setVisibility(GONE);
            detailView.setLayoutParams(lp);
            // Turns full-width parentheses into ASCII ones and removes both ideographic and ASCII
            // spaces, so "A （B）" becomes "A(B)".
            String tl = s.name.replace("（","(").replace("）",")").replace("　","").replace(" ","").replace("　","");
            detailView.setText(tl);

            //数量
            if (!AppConfig.UNIT_QUANTITY.contains(s.unit)){
                if (s.count==0)
                {
                    numberView.setText("0" + s.unit);
                } else
                {
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    nf.setRoundingMode(RoundingMode.HALF_UP);
                    nf.setGroupingUsed(false);
                    numberView.setText(nf.format(s.count) + s.unit);
                }
            }else {
                numberView.setText((int)s.count + s.unit);
            }


            //单价
            float unitprice = s.price + s.material_price;

            priceView.setText(formatPrice(unitprice) + "元");

            serviceTotal += (unitprice * s.count);

        }
        return rowView;
    }

    /**
     * Rounds half-up to two decimals in the default locale with no grouping, then drops a trailing
     * ".00". So 12.0 gives "12", 12.5 gives "12.50" and 1234.567 gives "1234.57".
     */
    public String formatPrice(float price)
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setGroupingUsed(false);
        String number = nf.format(price);
        if (number.endsWith(".00"))
            number = number.replace(".00", "");
        return number;

    }

    /**
     * Only meaningful after getAddedDataView has run.
     */
    public float getTotalExpense(){
        return totalExpense;
    }
}
