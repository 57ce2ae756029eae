/*
 * Edits the live room's picture tags as a list of text rows, one per TagModel, with at most nine
 * rows. TagAdapter records the EditText bound at each position in editTexts, so index k of
 * editTexts belongs to tag k. Adding a row, deleting a row and confirming all first copy the typed
 * text back into liveRoom.tags, because rebinding rows fills their fields from the tags. On
 * confirm, a name longer than five characters stops with a toast. Otherwise tags with empty names
 * are dropped and the model is returned under "model" with result code 1.
 */
package obroto.com.picmephotolivetest.Activity.NewLiveroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obroto.com.picmephotolivetest.Model.LiveRoomModel;
import obroto.com.picmephotolivetest.Model.TagModel;
import obroto.com.picmephotolivetest.R;
import obroto.com.picmephotolivetest.Util.ActivityUtils.StatusBarUtil;
import obroto.com.picmephotolivetest.adapter.SetupLiveRoomAdapter;

public class DividedFlowActivity extends AppCompatActivity {
    Context context;
    ArrayList<String> tagNames;
    LiveRoomModel liveRoom;
    private LinearLayout addLayout;

    private RecyclerView recyclerView;
    private TagAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divided_flow);
        context=this;
        StatusBarUtil.setStatusBarColor(this,Color.WHITE);
        // The model comes in under "model"; the tag adapter changes this same object's tags list.
        liveRoom= (LiveRoomModel) getIntent().getSerializableExtra("model");
        TextView submit=findViewById(R.id.submit);
        submit.setText("确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<TagModel> tagModels=new ArrayList<>();
                for (EditText editText:adapter.editTexts){
                    if (editText.getText().toString().length()!=0){
                        // Only non-empty fields are copied here. A field left blank keeps whatever
                        // name its tag already had.
                        liveRoom.tags.get(adapter.editTexts.indexOf(editText)).tagName=editText.getText().toString();
                        // The name is written into the tag before the length check, so when this
                        // returns, the tags up to this row already hold their typed text and the
                        // screen stays open.
                        if (editText.getText().toString().length()>5){
                            Toast.makeText(getBaseContext(),"标签限5字以内",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Runs only when no name was too long; it builds a new list holding the tags that
                // have a name, which then replaces liveRoom.tags.
                for (TagModel tag:liveRoom.tags){
                    if (tag.tagName.length()!=0){
                        tagModels.add(tag);
                    }
                }
                liveRoom.tags=tagModels;
                Intent intent=new Intent();
                intent.putExtra("model",liveRoom);
                // The result code is 1, not RESULT_OK, so the caller has to test for 1.
                setResult(1,intent);
                finish();
            }
        });
        tagNames=new ArrayList<>();
        initTitleBar();
        recyclerView=findViewById(R.id.recycle);
        adapter=new TagAdapter(this,tagNames,liveRoom);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        addLayout=findViewById(R.id.linearLayout);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keep what was typed so far before the list is rebuilt
                for (EditText editText:adapter.editTexts){
                    liveRoom.tags.get(adapter.editTexts.indexOf(editText)).tagName=editText.getText().toString();
                }
                // A size above 8 means nine tags already exist, so the add is refused. For
                // example, size 8 passes and grows to 9, and the next tap then shows the toast.
                if(adapter.liveRoom.tags.size()>8){
                    Toast.makeText(context,"标签不能超过九个",Toast.LENGTH_SHORT).show();
                }else{
                    TagModel tagModel=new TagModel();
                    adapter.liveRoom.tags.add(tagModel);
                    // Setting the adapter again and notifying make every row rebind, so the new
                    // empty row shows up and the other rows are refilled from the tags that were
                    // just saved.
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void initTitleBar(){
        TextView title=findViewById(R.id.nav_title);
        title.setText("图片标签");
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds one editable row per entry of liveRoom.tags and keeps editTexts, the field bound at
     * each position, so the activity can read what was typed. It changes the model it was given
     * rather than a copy made here.
     */
    private class TagAdapter extends RecyclerView.Adapter{
        Context context;
        LayoutInflater inflater;
        ArrayList<String> names;
        LiveRoomModel liveRoom;
        public ArrayList<EditText> editTexts;
        TagAdapter(Context context, ArrayList<String> names, LiveRoomModel liveRoom){
            this.context=context;
            this.inflater= LayoutInflater.from(context);
            this.names=names;
            editTexts=new ArrayList<>();
            this.liveRoom=liveRoom;
            // Seeds one empty tag when none exist, so the screen always opens with a row to type
            // into. This adds the tag to the caller's model.
            if (this.liveRoom.tags.size()==0){
                TagModel tagModel=new TagModel();
                this.liveRoom.tags.add(tagModel);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view=inflater.inflate(R.layout.item_title_editlines,viewGroup,false);
            // Reuses the row holder type from SetupLiveRoomAdapter, which exposes deleteIcon,
            // titleText and editText.
            return new SetupLiveRoomAdapter.EditTextViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
            SetupLiveRoomAdapter.EditTextViewHolder holder=(SetupLiveRoomAdapter.EditTextViewHolder)viewHolder;
            holder.deleteIcon.setVisibility(View.VISIBLE);
            // The listener captures i, the position at the time of binding. notifyItemRangeChanged
            // below rebinds the later rows so their listeners capture their new positions.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // keep what was typed so far, as the later rows rebind from the tags
                    for (EditText editText:editTexts){
                        liveRoom.tags.get(editTexts.indexOf(editText)).tagName=editText.getText().toString();
                    }
                    // The tag and its field are removed at the same index, so tags and editTexts
                    // stay aligned by position.
                    liveRoom.tags.remove(i);
                    editTexts.remove(i);
                    notifyItemRemoved(i);
                    // Rebinds every row from i onward. This renumbers the labels and resets the
                    // captured positions; for example, deleting row 1 of 4 makes the old row 2
                    // show "2" and delete index 1.
                    notifyItemRangeChanged(i,getItemCount());
                }
            });
            // Labels are numbered from 1, so position 0 shows 1.
            holder.titleText.setText("流程"+(i+1)+"：");
            holder.editText.setHint("");
            // A non-empty name is written into the field. An unnamed tag leaves the row's own field
            // as it is, and clears a field that was another row's.
            if (liveRoom.tags.size()>i
                    &&liveRoom.tags.get(i).tagName!=null
                    &&(liveRoom.tags.get(i).tagName.length()>0||editTexts.size()<=i||editTexts.get(i)!=holder.editText)){
                holder.editText.setText(liveRoom.tags.get(i).tagName);
            }

            // Only the first row gets the example hint; the other rows keep the empty hint set
            // above.
            if (i==0){
                holder.editText.setHint("例：签到");
            }
            // When a position is bound for the first time, its field is inserted at index i; later
            // binds of that position replace the entry. This expects positions to be bound in
            // ascending order the first time: binding 0, 1, 2 gives a list of three.
            if (editTexts.size()<i+1){
                editTexts.add(i, holder.editText);
            }else {
                editTexts.set(i, holder.editText);
            }
        }

        @Override
        public int getItemCount() {
            return liveRoom.tags.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Gives each position its own view type. RecyclerView only reuses a holder for the
            // same view type, so a row's EditText is never moved to another position.
            return position;
        }
    }
}
