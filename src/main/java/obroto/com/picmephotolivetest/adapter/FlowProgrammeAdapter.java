/*
 * Builds the editing list for a live room's schedule in one of two modes: mode 0 lists date groups
 * from liveRoom.flowDates, and mode 1 lists the flows of the one date at dateIndex. Each group or
 * flow takes three consecutive rows: a header with a delete button, a date or time picker row, and
 * either an add-flows link or a name field. One add row follows them at the end. Click handlers
 * edit liveRoom.flows, liveRoom.flowDates and visibleFlows directly, reset itemCount and call
 * notifyDataSetChanged.
 */
package obroto.com.picmephotolivetest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import obroto.com.picmephotolivetest.Activity.NewLiveroom.DividedDateProgrammeActivity;
import obroto.com.picmephotolivetest.Activity.NewLiveroom.DividedProgrammeActivity;
import obroto.com.picmephotolivetest.Model.FlowModel;
import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.DateUtil;

public class FlowProgrammeAdapter extends RecyclerView.Adapter {

    /**
     * This is cast to the hosting activity when pickers are built or DividedProgrammeActivity is
     * started, so it has to be that activity and not an application context.
     */
    Context context;
    int mode;//是日期分组为0 还是 流程为1
    int dateIndex;//当mode＝＝1时有效，此mode时流程依赖的日期分组的index
    LiveRoomModel liveRoom;
    LayoutInflater inflater;
    /**
     * Number of groups in mode 0 or flows in mode 1; every add and delete handler resets it from
     * the backing list before notifyDataSetChanged.
     */
    int itemCount;
    /**
     * In mode 1 the flows found in the constructor are the same objects held in liveRoom.flows, so
     * name and time edits made through this list change them too.
     */
    public ArrayList<FlowModel> visibleFlows = new ArrayList<>();//日期分组下的流程，将来会与liveroom里的flows保持一致，为了viewPager分组用

    public FlowProgrammeAdapter(Context context, LiveRoomModel liveRoom, int mode, int dateIndex) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.liveRoom = liveRoom;
        this.mode = mode;
        this.dateIndex = dateIndex;//用于存储flows里流程所属的日期index
        // With at least one flow present, the mode 0 loop below always leaves flowDates with at
        // least one date.
        if (this.liveRoom.flows.size() == 0) {//初始化flows数据 为了方便：所有流程都在flows内，不用在划分日期分组时leson流程
            this.liveRoom.flows.add(new FlowModel());
        }
        if (mode == 0) {//初始化日期分组的数据到flowDates里
            // Appends each distinct day in order of first appearance and skips days already in
            // flowDates; flows on days A, A, B add A and then B, giving itemCount 2.
            for (FlowModel item : this.liveRoom.flows) {
                if (!this.liveRoom.flowDates.contains(item.getDayStr())) {
                    this.liveRoom.flowDates.add(item.getDayStr());
                }
            }
            itemCount = this.liveRoom.flowDates.size();
        } else {
            // Matching is by substring, so a flow is kept whenever its dayStr contains the
            // selected date.
            for (FlowModel item : this.liveRoom.flows) {//筛选每日下的流程安排到当日分组下，因为flows里有初始化一条数据且不能删除
                if (item.dayStr.contains(this.liveRoom.flowDates.get(dateIndex))) {
                    visibleFlows.add(item);
                }
            }
            // A date with no flows still gets one, and it goes into both lists so the page and the
            // room share the same object.
            if (visibleFlows.size() == 0) {//联动出current空的day中
                FlowModel current = new FlowModel();
                current.dayStr = liveRoom.flowDates.get(dateIndex);
                visibleFlows.add(current);
                liveRoom.flows.add(current);
            }
            itemCount = visibleFlows.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type equals the position, so onCreateViewHolder works out the row kind from viewType
        // % 3, and a holder is only reused for the same position.
        return position;//用于取核实的viewType
    }

    @Override
    public int getItemCount() {
        // With 2 items this gives 7 rows: rows 0 to 2 belong to item 1, rows 3 to 5 to item 2, and
        // row 6 is the add row; the item index is position / 3.
        return itemCount * 3 + 1;//从编号0开始，控件实际上是有itemCount个日期分组，每个日期分组下有日期选择，流程和新增此天流程共三个控件。日期新增
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row kind is position % 3: 0 is a header, 1 a picker row, and 2 the add-flows link in
        // mode 0 or the name field in mode 1.
        switch (viewType % 3) {
            case 0:
                return new RightTextHolder(inflater.inflate(R.layout.item_centertitle_margin, parent, false));
            case 1:
                return new SetupLiveRoomAdapter.JumpItemViewHolder(inflater.inflate(R.layout.item_setup_liveroom_jump, parent, false));
            case 2:
                if (mode == 0) {//日期分组下 添加流程
                    View view = inflater.inflate(R.layout.item_setup_liveroom_jump, parent, false);
                    SetupLiveRoomAdapter.JumpItemViewHolder holder = new SetupLiveRoomAdapter.JumpItemViewHolder(view);
                    holder.titleText.setText("添加当日流程：");
                    return holder;
                } else {//流程名称
                    View view = inflater.inflate(R.layout.item_title_edit, parent, false);
                    SetupLiveRoomAdapter.EditTextViewHolder holder = new SetupLiveRoomAdapter.EditTextViewHolder(view);
                    holder.editText.setHint("限20字以内");
                    return holder;
                }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (position % 3) {
            case 0:
                // Only the last row equals itemCount * 3, so it becomes the add row; every other
                // row with remainder 0 is a header.
                if (position == itemCount * 3) {
                    RightTextHolder holder1 = (RightTextHolder) holder;
                    holder1.title.setTextColor(context.getResources().getColor(R.color.bluetext));
                    holder1.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray224));
                    holder1.rightText.setVisibility(View.INVISIBLE);
                    if (mode == 0) {
                        holder1.title.setText("+新增日期分组");
                        holder1.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new group starts with an empty date, and its add-flows row
                                // refuses clicks until a date is picked.
                                liveRoom.flowDates.add("");
                                itemCount = liveRoom.flowDates.size();
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // position / 3 here equals itemCount, the number of flows before the add.
                        holder1.title.setText("+新增流程" + position / 3);//position=0开始
                        holder1.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlowModel current = new FlowModel();

                                // The new flow takes the date of the group this page edits.
                                current.dayStr = liveRoom.flowDates.get(dateIndex);
                                visibleFlows.add(current);
                                itemCount = visibleFlows.size();
                                notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    RightTextHolder holder1 = (RightTextHolder) holder;
                    holder1.rightText.setVisibility(View.INVISIBLE);
                    // This holder may have been the add row before a group or flow was added.
                    holder1.itemView.setOnClickListener(null);
                    if (mode == 0) {
                        holder1.title.setText("日期分组" + (position / 3 + 1));
                        // The delete button is shown only when more than one group exists.
                        if (liveRoom.flowDates.size() != 1) {
                            holder1.rightText.setVisibility(View.VISIBLE);
                        }
                        holder1.rightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Walks backwards so removals do not shift indices still to be
                                // visited. It runs before flowDates.remove because it needs the
                                // date at this index.
                                for (int i = liveRoom.flows.size() - 1; i >= 0; i--) {
                                    if (liveRoom.flows.get(i).dayStr.equals(liveRoom.flowDates.get(position / 3))) {
                                        liveRoom.flows.remove(i);
                                    }
                                }
                                // position / 3 is the index captured at bind time;
                                // notifyDataSetChanged rebinds every row, so later clicks get
                                // fresh indices.
                                liveRoom.flowDates.remove(position / 3);
                                itemCount = liveRoom.flowDates.size();
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        holder1.title.setText("流程" + (position / 3 + 1));
                        // The same rule applies to flows: the button shows only when more than one
                        // flow is listed.
                        if (visibleFlows.size() != 1) {
                            holder1.rightText.setVisibility(View.VISIBLE);
                        }
                        holder1.rightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                visibleFlows.remove(position / 3);//只能删在内存里展示的visableFlows
                                itemCount = visibleFlows.size();
                                notifyDataSetChanged();
                            }
                        });
                    }
                    holder1.title.setTextColor(context.getResources().getColor(R.color.grayText_a));
                    holder1.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray224));
                }
                break;
            case 1:
                if (mode == 0) {
                    final SetupLiveRoomAdapter.JumpItemViewHolder holder2 = (SetupLiveRoomAdapter.JumpItemViewHolder) holder;
                    holder2.titleText.setText("选择当天日期：");
                    holder2.contentText.setText(liveRoom.flowDates.get(position / 3));
                    holder2.statusText.setVisibility(View.INVISIBLE);
                    holder2.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatePicker picker = createDatePicker("当天日期");
                            // The earliest selectable date is the day after the previous group's
                            // date, 24 * 3600 * 1000 = 86,400,000 ms later, when that group has a
                            // date; otherwise it is today.
                            if (position / 3 > 0 && liveRoom.flowDates.get(position / 3 - 1).length() > 0) {//设默认时间.第0个日期分组除外
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                long time = 0;
                                try {
                                    time = simpleDateFormat.parse(liveRoom.flowDates.get(position / 3 - 1)).getTime() + 24 * 3600 * 1000;//比last date大1天
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                picker.setRangeStart(DateUtil.getYear(new Date(time)), DateUtil.getMonth(new Date(time)), DateUtil.getDay(new Date(time)));
                            } else {
                                picker.setRangeStart(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());//没有last date从当天开始
                            }
                            picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                                @Override
                                public void onDatePicked(String year, String month, String day) {
                                    //选择后再判断是否已添加此日了
                                    String selected = year + "-" + month + "-" + day;
                                    // Any equal entry blocks the pick, including this group's own
                                    // current date.
                                    for (String item : liveRoom.flowDates) {
                                        if (item.equals(selected)) {
                                            Toast.makeText(context, "此日期已存在，不可选择", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    //联动item的流程数据，修改日期
                                    for (FlowModel item : liveRoom.flows) {
                                        // Flows still carrying the old date shown in this row move
                                        // to the new date, so they stay attached to the group.
                                        if (item.dayStr.equals(holder2.contentText.getText().toString())) {
                                            item.dayStr = selected;
                                        }
                                    }
                                    holder2.contentText.setText(selected);
                                    // flowDates is written last, after the flows have been moved
                                    // to the new date.
                                    liveRoom.flowDates.set(position / 3, holder2.contentText.getText().toString());
                                }
                            });
                            picker.show();
                        }
                    });

                } else {
                    final SetupLiveRoomAdapter.JumpItemViewHolder holder2 = (SetupLiveRoomAdapter.JumpItemViewHolder) holder;
                    holder2.titleText.setText("时间范围：");
                    holder2.contentText.setText(visibleFlows.get(position / 3).timeStr);
                    holder2.statusText.setVisibility(View.INVISIBLE);
                    holder2.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final TimePicker startPicker;
                            // The end picker is built first so that the start picker's listener
                            // can set its range and open it.
                            final TimePicker endPicker = createTimePicker("结束时间");
                            endPicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                                @Override
                                public void onTimePicked(String hour, String minute) {
                                    holder2.contentText.setText(holder2.contentText.getText() + "-" + hour + ":" + minute);

                                    // After an end pick, timeStr reads h:m-h:m; if no end is
                                    // picked it keeps only the start, and the next flow's
                                    // contains("-") check skips it.
                                    visibleFlows.get(position / 3).timeStr = holder2.contentText.getText().toString();

                                }
                            });

                            startPicker = createTimePicker("开始时间");
                            // For a previous timeStr of 10:30-11:45, splitting at "-" and then ":"
                            // yields hour 11 and minute 45 as the lower bound.
                            if (position / 3 > 0 && visibleFlows.get(position / 3 - 1).timeStr.contains("-")) {
                                // A previous flow timed "h:m-h:m" has its end time become this
                                // picker's earliest allowed value.
                                startPicker.setRangeStart(Integer.parseInt(visibleFlows.get(position / 3 - 1).timeStr.split("-")[1].split(":")[0]), Integer.parseInt(visibleFlows.get(position / 3 - 1).timeStr.split("-")[1].split(":")[1]));//上一分组结束时间开始设默认时间
                            }
                            startPicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                                @Override
                                public void onTimePicked(String hour, String minute) {
                                    // A start pick replaces the whole text and discards any
                                    // earlier range.
                                    holder2.contentText.setText(hour + ":" + minute);

                                    visibleFlows.get(position / 3).timeStr = holder2.contentText.getText().toString();

                                    // The end picker's range begins at the chosen start, so the
                                    // end cannot be earlier.
                                    endPicker.setRangeStart(Integer.parseInt(hour), Integer.parseInt(minute));
                                    endPicker.show();
                                }
                            });
                            startPicker.show();
                        }
                    });
                }
                break;
            case 2:
                if (mode == 0) {
                    final SetupLiveRoomAdapter.JumpItemViewHolder holder3 = (SetupLiveRoomAdapter.JumpItemViewHolder) holder;
                    holder3.statusText.setText("未添加");
                    holder3.statusText.setTextColor(context.getResources().getColor(R.color.grayText_a));
                    holder3.divider.setVisibility(View.INVISIBLE);
                    // The status switches to added when any flow has a non-empty day equal to this
                    // group's date.
                    for (final FlowModel dateItem : liveRoom.flows) {
                        if (dateItem.getDayStr().length() != 0 && dateItem.getDayStr().equals(liveRoom.flowDates.get(position / 3))) {
                            holder3.statusText.setText("已添加");
                            holder3.statusText.setTextColor(context.getResources().getColor(R.color.green_tipfinish));
                        }
                    }

                    holder3.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A group with no picked date cannot open the flow editor.
                            if (liveRoom.flowDates.get(position / 3).length() == 0) {
                                Toast.makeText(context, "请求选择当天日期", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The whole room and this group's index go along as extras; the result
                            // comes back to the hosting activity with request code 0.
                            Intent intent = new Intent(context, DividedProgrammeActivity.class);
                            intent.putExtra("model", liveRoom);
                            intent.putExtra("index", position / 3);
                            ((DividedDateProgrammeActivity) context).startActivityForResult(intent, 0);
                        }
                    });
                } else {
                    SetupLiveRoomAdapter.EditTextViewHolder holder4 = (SetupLiveRoomAdapter.EditTextViewHolder) holder;
                    holder4.titleText.setText("流程名称：");
                    // The watcher of an earlier bind, kept in the field's tag, goes first.
                    holder4.editText.removeTextChangedListener((TextWatcher) holder4.editText.getTag());
                    // The text is set while no watcher is attached, so loading this flow's name
                    // writes into no flow, including the one this holder showed before.
                    holder4.editText.setText(visibleFlows.get(position / 3).name);
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Each edit is stored at once into the flow at this row's index.
                            visibleFlows.get(position / 3).name = s.toString();
                        }
                    };
                    // Tagging the watcher lets the next bind of this holder find and remove it.
                    holder4.editText.setTag(watcher);
                    holder4.editText.addTextChangedListener(watcher);
                }
                break;
        }
    }

    public TimePicker createTimePicker(String title) {
        // The cast requires a DividedProgrammeActivity host, which is the mode 1 case.
        TimePicker picker = new TimePicker((DividedProgrammeActivity) context);
        picker.setTitleText(title);
        picker.setCancelable(false);

        picker.setTextColor(Color.BLACK);
        picker.setCancelTextColor(Color.RED);
        picker.setSubmitTextColor(Color.BLACK);

        picker.setLabelTextColor(Color.BLACK);
        picker.setLineColor(Color.BLACK);
        picker.setTopLineColor(Color.BLACK);
        return picker;
    }

    public DatePicker createDatePicker(String title) {
        DatePicker picker = new DatePicker((DividedDateProgrammeActivity) context);
        picker.setTitleText(title);
        picker.setCancelable(false);

        picker.setTextColor(Color.BLACK);
        picker.setCancelTextColor(Color.RED);
        picker.setSubmitTextColor(Color.BLACK);

        picker.setLabelTextColor(Color.BLACK);
        picker.setLineColor(Color.BLACK);
        picker.setTopLineColor(Color.BLACK);
        // The default range runs from today to the same day next year; the date row's click then
        // moves the start.
        picker.setRangeStart(DateUtil.getCurrentYear(), DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());//pick的位置设默认值为当前日期
        picker.setRangeEnd(DateUtil.getCurrentYear() + 1, DateUtil.getCurrentMonth(), DateUtil.getCurrentDay());
        return picker;
    }

    //标题和内容的viewholder
    public static class TitleContentHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView marginLine;
        public TextView title, content;

        public TitleContentHolder(View view) {
            super(view);
            rootView = view;
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.content1);
            marginLine = view.findViewById(R.id.marginLine);
        }
    }

    //删除此日或流程的viewholder
    public static class RightTextHolder extends RecyclerView.ViewHolder {
        View rootView;
        public TextView title;
        /**
         * In this adapter this is the delete button, which onBindViewHolder shows or hides for
         * each header row.
         */
        TextView rightText;

        public RightTextHolder(View view) {
            super(view);
            rootView = view;
            title = view.findViewById(R.id.title);
            rightText = view.findViewById(R.id.rightText);
        }
    }
}
