/*
 * Shows one recipe passed as a map in the "data" extra, taking title, ingredients, steps and image
 * from its "recipe" submap and the category line from "ctgTitles". onCreate unpacks both maps,
 * then bindViews finds the views, joins ingredients and steps into newline-separated text and
 * hides the image when no URL is given.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜谱详细页
 *
 */
public class CookDetailActivity extends BaseActivity{
    private Context context;
    private TextView titleText;
    private TextView ingredientsText;
    private SimpleDraweeView imageView;
    private TextView stepText;
    private TextView typeText;

    private HashMap<String, Object> detailData;
    private HashMap<String, Object> recipeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookdetail);
        context=this;
        // Precondition: the caller supplies a "data" map that contains a "recipe" map.
        detailData= (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        recipeData= (HashMap<String, Object>) detailData.get("recipe");
        bindViews();
    }

    private void bindViews(){
        titleText= (TextView) findViewById(R.id.tv_title);
        typeText= (TextView) findViewById(R.id.tv_type);
        ingredientsText= (TextView) findViewById(R.id.tv_ingredients);
        imageView= (SimpleDraweeView) findViewById(R.id.iv_img);
        stepText= (TextView) findViewById(R.id.tv_step);
        ArrayList<String>ingredients= (ArrayList<String>) recipeData.get("ingredients");
        // Each item gets a leading newline and the first character is deleted afterwards, so items
        // end up joined by newlines with none in front, e.g. [a, b] gives "a\nb".
        StringBuilder sb=new StringBuilder();
        if(ingredients!=null) {
            for (String ingredient:ingredients) {
                sb.append('\n').append(ingredient);
            }
            // Skips the deletion when the list was empty and nothing was appended.
            if (sb.length() > 0) {
                sb.deleteCharAt(0);
            }
        }
        ArrayList<HashMap<String,Object>>steps= (ArrayList<HashMap<String, Object>>) recipeData.get("method");
        StringBuilder stringBuilder=new StringBuilder();
        if(steps!=null) {
            for (HashMap<String, Object> step:steps) {
                // Each step map contributes its "step" value, joined the same way as the
                // ingredients.
                stringBuilder.append('\n').append(step.get("step"));
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(0);
            }
        }
        titleText.setText(com.mob.tools.utils.R.toString(recipeData.get("title")));
        typeText.setText(com.mob.tools.utils.R.toString(detailData.get("ctgTitles")));
        ingredientsText.setText(sb);
        stepText.setText(stringBuilder);
        String imgUrl= (String) recipeData.get("img");
        // The image is loaded from the URL; without a URL the view is hidden so no blank space is
        // left.
        if(imgUrl!=null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(Uri.parse(imgUrl));
        }else{
            imageView.setVisibility(View.GONE);
        }
    }
}
