/*
 * Binds a list of materials to grid rows. Each row is either a text slot, typed into an editor
 * with a live length counter, or an image slot filled by picking a gallery image and cropping it
 * with UCrop. getView reuses rows through a holder kept in the view's tag; it sets dividers,
 * preview size and dubbing switches, then bindListeners attaches click handlers and a fresh text
 * watcher. Click handlers record focusedPosition and selectedHolder before starting the gallery
 * (request code 2) or the cropper, and onActivityResult reads both back, so results reach this
 * adapter only if the activity forwards them. Typed text and added flags are written into the
 * Material objects themselves.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.view.DubbingEditTxt;
import com.iflytek.mea.vbgvideo.view.DubbingView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *填词配音合成列表适配器<br>
 */
public class DubbingComposeAdapter extends ArrayAdapter implements ActivityResultListener {

    private static final String TAG = DubbingComposeAdapter.class.getSimpleName();
    private Activity activity;
    private LayoutInflater inflater;
    private List<MetaData.Material> materials;
    private String maxHintFormat;
    private GridView gridView;
    private HintListener hintListener;
    private ArrayList<String> dubPositions;
    private String inputText;
    private EditCallback editListener;
    private DubbingViewHolder selectedHolder;
    private DubbingView dubbing;
    private boolean editable;
    /**
     * When the adapter is editable, 2 gives origImg a portrait size of 55 by 100 dp; any other
     * value keeps the landscape size of 100 by 55 dp.
     */
    private int anchorIndex;
    private int viewMode;
    private int dubPosition;
    /**
     * Overwritten on every getView call, so it holds the material of the row bound most recently,
     * not the focused one.
     */
    MetaData.Material currentMaterial;
    /**
     * Width and height of the image row bound most recently, parsed in getView; text rows use them
     * for the preview's aspect ratio.
     */
    private int materialHeight;
    private int materialWidth;
    /**
     * UTF-16 length of the text seen by the last afterTextChanged, while charCount holds what
     * CodePointUtils.countChars returned for that text.
     */
    private volatile int textLength;
    private boolean dirty = false;
    /**
     * Maps position to material. An entry is added on the first bind of each position and set
     * again on every text change there.
     */
    private HashMap<Integer, MetaData.Material> addedMaterials = new HashMap<>();
    private boolean hidden = false;
    int charCount = 0;
    /**
     * Characters other than letters and digits that the text watcher keeps when they are typed
     * last. The string is only searched with contains, so every character in it counts, the
     * brackets included.
     */
    String allowedSymbols = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    private String minValue;
    private String maxValue;
    private String currentText;
    private int clickedPosition;

    /**
     * Delegates to getMaterial, which indexes the list given to the constructor; an out-of-range
     * position throws IndexOutOfBoundsException.
     */
    @Override public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     *构造方法
     */
    public DubbingComposeAdapter(Activity activity, int resource,
                                 List<MetaData.Material> materials, GridView gridView) {
        super(activity, resource, materials);
        this.activity = activity;
        this.materials = materials;
        inflater = LayoutInflater.from(activity);
        // Format string that later receives min and then max as int arguments for the too-long
        // toast.
        maxHintFormat = getContext().getResources().getString(R.string.inputhit);
        this.gridView = gridView;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getAnchorIndex() {
        return anchorIndex;
    }

    public void setAnchorIndex(int anchorIndex) {
        this.anchorIndex = anchorIndex;
    }

    public void setEditListener(EditCallback editListener) {
        this.editListener = editListener;
    }

    public void setHintListener(HintListener hintListener) {
        this.hintListener = hintListener;
    }

    public void setInputText(String text) {
        this.inputText = text;
    }

    /**
     * Entries are 1-based row numbers held as decimal strings; getView turns dubbing on for the
     * matching rows.
     */
    public void setDubPositions(ArrayList<String> content) {
        this.dubPositions = content;
    }

    public ArrayList<String> getDubPositions() {
        return dubPositions;
    }

    public void setDubbing(DubbingView dubbing) {
        this.dubbing = dubbing;
    }

    public MetaData.Material getMaterial(int position) {
        return materials.get(position);
    }

    /**
     * Matches the two values, 0 and 1, that getItemViewType returns.
     */
    @Override public int getViewTypeCount() {
        return 2;
    }

    /**
     * Set after the first over-limit edit so the toast shows once per overflow. Cleared when the
     * count drops below max or the text becomes empty. One flag is shared by all rows.
     */
    private boolean tooLong = false;

    @Override public int getItemViewType(int position) {
        MetaData.Material material = getMaterial(position);

        String type = material.getType();
        int itemViewType = 0;
        // Only "image" yields 1. "type" and any other value, null included, yield 0, and such rows
        // are bound as text rows.
        if ("type".equals(type)) {
            itemViewType = 0;
        } else if ("image".equals(type)) {
            itemViewType = 1;
        }
        return itemViewType;
    }

    /**
     * Row whose editor takes focus on its next bind, and the row that enforceMaxLength and
     * onActivityResult act on. It starts at 0, so the first row takes focus on the first bind.
     */
    private int focusedPosition = 0;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        currentMaterial = getMaterial(position);
        boolean added = currentMaterial.isAdded();
        DubbingViewHolder b;
        View view = null;
        if (convertView == null) {
            view = inflater.inflate(R.layout.dubbing_compose_item, parent, false);
            b = new DubbingViewHolder();
            b.origImg = (ImageView) view.findViewById(R.id.orig_img);
            b.indexTv = (TextView) view.findViewById(R.id.index_tv);
            b.selectImg = (ImageView) view.findViewById(R.id.select_img);
            b.editImg = (ImageView) view.findViewById(R.id.edit_tv);
            b.replaceImg = (ImageView) view.findViewById(R.id.replace_tv);
            b.deleteImg = (ImageView) view.findViewById(R.id.delete_tv);
            b.inputEt = (DubbingEditTxt) view.findViewById(R.id.input_et);
            b.addImg = (ImageView) view.findViewById(R.id.add_img);
            b.numberTv = (TextView) view.findViewById(R.id.number_tv);
            b.bottomLine = view.findViewById(R.id.bottomline);
            b.numberLayout = (RelativeLayout) view.findViewById(R.id.number_layout);
            b.addLayout = (LinearLayout) view.findViewById(R.id.add_layout);
            b.defaultImg = (ImageView) view.findViewById(R.id.default_img);
            b.viewBottom = view.findViewById(R.id.view_bottom);
            b.topLine = view.findViewById(R.id.topline);
            b.leftLayout = (RelativeLayout) view.findViewById(R.id.left_layout);
            b.replaceAnchor = (TextView) view.findViewById(R.id.replace_anchor);
            b.selectedLayout = (RelativeLayout) view.findViewById(R.id.sicselected);
            view.setTag(b);
        } else {
            view = convertView;
            b = (DubbingViewHolder) view.getTag();
        }
        // Puts this position's material in the map on its first bind; the text watcher refreshes
        // the entry later.
        if (addedMaterials.get(position) == null) {
            addedMaterials.put(position, getMaterial(position));
        }
        int anchorIndex = getAnchorIndex();
        ViewGroup.LayoutParams layoutParams = b.origImg.getLayoutParams();
        // The portrait size applies only when editable with anchor index 2; at density 2.0 that is
        // 110 by 200 px, and otherwise 200 by 110 px.
        if (isEditable()) {
            if (anchorIndex == 2) {
                layoutParams.height = dpToPx(getContext(), 100);
                layoutParams.width = dpToPx(getContext(), 55);
                b.origImg.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = dpToPx(getContext(), 55);
                layoutParams.width = dpToPx(getContext(), 100);
                b.origImg.setLayoutParams(layoutParams);
            }
        } else {
            layoutParams.height = dpToPx(getContext(), 55);
            layoutParams.width = dpToPx(getContext(), 100);
            b.origImg.setLayoutParams(layoutParams);
        }
        b.inputEt.setDubbing(0, dubbing);
        // The spacer below the grid shows only on the last row. The divider under a row is hidden
        // there, except in a single-row list, which keeps it.
        if (position == getCount() - 1) {
            b.viewBottom.setVisibility(View.VISIBLE);
        } else {
            b.viewBottom.setVisibility(View.GONE);
        }
        if (position == getCount() - 1) {
            b.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            b.bottomLine.setVisibility(View.VISIBLE);
        }
        if (getCount() == 1) {
            b.bottomLine.setVisibility(View.VISIBLE);
        }
        // The first row has no divider above it.
        if (position == 0) {
            b.topLine.setVisibility(View.INVISIBLE);
        } else {
            b.topLine.setVisibility(View.VISIBLE);
        }
        // Dubbing is switched off first because a reused row may still carry it from another
        // position; it is switched back on below only for listed rows.
        b.inputEt.setDubEnabled(false);
        // Records the touched row so focus returns to it after a rebind. When the editor's content
        // can scroll, the grid is kept from taking over the gesture until the finger lifts.
        // Returning false lets the editor still handle the touch.
        b.inputEt.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent e) {
                focusedPosition = position;
                clickedPosition = position;
                if (view.getId() == R.id.input) {
                    if (isScrollable(b.inputEt.getEditText())) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (e.getAction()) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
                return false;
            }
        });
        ArrayList<Integer> dubPosList = new ArrayList<>();
        ArrayList<String> dubPositions = getDubPositions();
        if (dubPositions != null && dubPositions.size() > 0) {
            for (int i = 0; i < dubPositions.size(); i++) {
                // Each entry must be a decimal integer or parseInt throws; the parsed value is
                // also left in the dubPosition field.
                dubPosition = Integer.parseInt(dubPositions.get(i));
                dubPosList.add(Integer.valueOf(dubPosition));
            }
        }
        if (dubPosList != null) {
            for (int i = 0; i < dubPosList.size(); i++) {
                // Entries are 1-based, so an entry of "3" turns dubbing on for the row at position
                // 2.
                if (position == dubPosList.get(i).intValue() - 1) {
                    b.inputEt.setDubEnabled(true);
                }
            }
        } else {
            Log.d(TAG, "getView: dubposlist is null");
        }
        switch (itemViewType) {
            case 0:
                showEditState(b);
                // The tag lets the text watcher find this row's material without using the
                // position.
                b.inputEt.setTag(currentMaterial);
                if (addedMaterials.get(position) != null) {
                    b.inputEt.getEditText().setText(currentMaterial.getText());
                    if (addedMaterials.get(position).getText() != null) {
                        if (currentMaterial.getText() != null) {
                            // The counter shows the CodePointUtils.countChars result over the
                            // material's max, for example "12/20".
                            int count = CodePointUtils.countChars(currentMaterial.getText()
                                    .toString());
                            b.numberTv.setText(count + "/" + currentMaterial.getMax());
                        }
                        break;
                    } else {
                        b.inputEt.getEditText().setHint("输入要替换的文本");
                        b.numberTv.setText("0/" + currentMaterial.getMax());
                        break;
                    }
                } else {
                    b.inputEt.getEditText().setHint("输入要替换的文本");
                    b.numberTv.setText("0/" + currentMaterial.getMax());
                }
                break;
            case 1:
                if (added) {
                    showImageState(b);
                    Log.d(TAG, "item.getLocalImgPath():"
                            + currentMaterial.getLocalImgPath());
                    // Both caches are skipped so Glide reads the file again, because a new crop
                    // overwrites the same local path.
                    Glide.with(getContext()).load(currentMaterial.getLocalImgPath())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(b.selectImg);

                } else {
                    showAddState(b);
                }
                // Width and height must be decimal strings or parseInt throws; text rows use these
                // values for their preview ratio.
                materialHeight = Integer.parseInt(currentMaterial.getHeight());
                materialWidth = Integer.parseInt(currentMaterial.getWidth());
                break;
            default:
                break;
        }
        // Only the first row's placeholder image is passed to the hint listener.
        if (position == 0) {
            if (hintListener != null) {
                hintListener.onPopHint(b.defaultImg);
            }
        }
        // The index label is 1-based, so position 0 shows "1".
        b.indexTv.setText(position + 1 + "");
        // Loads the reference image into a custom target: the placeholder shows while loading and
        // hides once the bitmap is set. On failure origImg becomes invisible and the placeholder
        // stays.
        Glide.with(getContext())
                .load(currentMaterial.getEdit_ref())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override public void onLoadStarted(Drawable drawable) {
                        super.onLoadStarted(drawable);
                        b.defaultImg.setVisibility(View.VISIBLE);
                    }

                    @Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        b.origImg.setImageBitmap(resource);
                        b.defaultImg.setVisibility(View.GONE);
                    }

                    @Override public void onLoadFailed(Exception e, Drawable d) {
                        super.onLoadFailed(e, d);
                        b.origImg.setVisibility(View.INVISIBLE);
                        b.defaultImg.setVisibility(View.VISIBLE);
                    }

                });
        // These fields are overwritten on every bind, so they hold the values of the row bound
        // most recently.
        maxValue = currentMaterial.getMax();
        minValue = currentMaterial.getMin();
        currentText = b.inputEt.getEditText().getText().toString();
        // Only the row at focusedPosition requests focus, with the cursor placed after the last
        // UTF-16 char; every other row clears its focus.
        if (focusedPosition == position) {
            b.inputEt.getEditText().requestFocus();
            int length = b.inputEt.getEditText().getText().toString().length();
            b.inputEt.getEditText().setSelection(length);
        } else {
            b.inputEt.getEditText().clearFocus();
        }
        long afterTime = System.currentTimeMillis();
        // Listeners are attached after the content is set, so the new text watcher does not see
        // the setText above.
        bindListeners(b, position);
        b.replaceAnchor.setVisibility(View.GONE);
        return view;
    }

    /**
     * Compares the editor's scroll offset with how far its text layout exceeds the visible area.
     * For a 300 px layout in a 200 px view with 10 px top and bottom padding, 180 px is visible
     * and the range is 120, so at scrollY 0 the result is true (0 < 119). A layout shorter than
     * the view gives a negative range and false. getLayout must be non-null, so the editor must
     * already be laid out.
     */
    private boolean isScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight()
                - (editText.getHeight() - editText.getCompoundPaddingBottom()
                - editText.getCompoundPaddingTop());
        if (scrollRange == 0) {
            return false;
        }
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    /**
     * Each handler captures this bind's position and holder. A reused row gets its click listeners
     * replaced here, since a view keeps only one click listener.
     */
    private void bindListeners(final DubbingViewHolder holder, final int position) {
        holder.origImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (editListener != null) {
                    // The float cast avoids integer division, so 1280/720 gives about 1.78. A zero
                    // height yields Infinity or NaN, not an exception. An image row uses its own
                    // size; a text row has none and keeps the last bound image row's.
                    MetaData.Material material = getMaterial(position);
                    float ratio = getItemViewType(position) == 1
                            ? (float) Integer.parseInt(material.getWidth()) / Integer.parseInt(material.getHeight())
                            : (float) (materialWidth) / materialHeight;
                    editListener.onImageClick(ratio, material.getEdit_ref());
                }
            }
        });

        // Crops the image last picked for this row again, into its local image path, using the
        // material's own aspect ratio with its size as the maximum output. The result returns to
        // onActivityResult as UCrop.REQUEST_CROP, which needs the selectedHolder set here.
        holder.editImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.d(TAG, "onClick: 编辑的监听");
                focusedPosition = position;
                selectedHolder = holder;
                final MetaData.Material material = getMaterial(focusedPosition);
                Uri destinationUri = Uri.fromFile(new File(material.getLocalImgPath()));
                UCrop.Options options = new UCrop.Options();
                UCrop.of(material.getLocalUri(), destinationUri)
                        .withAspectRatio(Float.parseFloat(material.getWidth()),
                                Float.parseFloat(material.getHeight()))
                        .withMaxResultSize(Integer.parseInt(material.getWidth()),
                                Integer.parseInt(material.getHeight()))
                        .withOptions(options).start(activity);
            }
        });

        holder.replaceImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.d(TAG, "onClick: 替换的监听");
                // enforceMaxLength runs before focusedPosition and selectedHolder move to this
                // row, so it trims the row that was focused before, not this one.
                enforceMaxLength(position, holder);
                focusedPosition = position;
                selectedHolder = holder;
                openImagePicker();
            }
        });

        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.d(TAG, "onClick: 删除的监听");
                enforceMaxLength(position, holder);
                focusedPosition = position;
                selectedHolder = holder;
                // The material is captured before the thread starts, so the deletion does not
                // depend on focusedPosition changing later.
                final MetaData.Material material = getMaterial(focusedPosition);
                // The file is deleted on a separate thread while the row switches to the add state
                // at once.
                new Thread(new Runnable() {
                    @Override public void run() {
                        File file = new File(material.getLocalImgPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }).start();
                selectedHolder.selectImg.setImageBitmap(null);
                material.setAdded(false);
                showAddState(selectedHolder);
            }
        });

        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Follows the same order as the replace button: trim the previous row, record this
                // row, then open the gallery.
                enforceMaxLength(position, holder);
                focusedPosition = position;
                selectedHolder = holder;
                openImagePicker();
            }
        });
        // A recycled row drops the watcher of its previous bind, so each editor has one.
        holder.inputEt.getEditText().removeTextChangedListener(holder.textWatcher);
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged:");
                // Keeps the map entry for this position pointing at its current material.
                addedMaterials.put(position, getMaterial(position));
                textLength = editable.toString().length();
                charCount = CodePointUtils.countChars(editable.toString());
                // Uses the material the editor's tag holds, set in getView for text rows; its max
                // and min must parse as ints.
                final MetaData.Material material = (MetaData.Material) holder.inputEt.getTag();
                int max = Integer.parseInt(material.getMax());
                int min = Integer.parseInt(material.getMin());
                if (textLength > 0) {
                    material.setAdded(true);
                    holder.numberTv.setText("");
                    // Only the last character is checked. It is removed unless it is a digit, a
                    // letter, or listed in allowedSymbols.
                    if (!Character.isDigit(editable.charAt(textLength - 1)) && !Character.isLetter(editable.charAt(textLength - 1)) && !allowedSymbols.contains(editable.charAt(textLength - 1) + "")) {
                        editable.delete(textLength - 1, textLength);
                    }
                    // Over the limit, the text is cut from CodePointUtils.indexOfLimit(text, max)
                    // to the end. With max 20, a paste that reaches 25 shows one toast; typing
                    // more while at the cap shows none, because tooLong stays set.
                    if (charCount > max) {
                        editable.delete(CodePointUtils.indexOfLimit(editable.toString(), max), textLength);
                        Log.d(TAG, "len>max :" + tooLong);
                        if (!tooLong) {
                            String hint = String.format(maxHintFormat, min, max);
                            Log.d(TAG, "len>max" + hint);
                            Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
                        }
                        tooLong = true;
                    } else if (charCount < max) {
                        tooLong = false;
                    }
                } else {
                    // Empty text clears the overflow flag and marks the material as not added.
                    tooLong = false;
                    material.setAdded(false);
                }
                // Stores the text, trimmed if it was too long, in the material and refreshes the
                // counter, for example "0/20" after clearing.
                material.setText(editable.toString());
                holder.numberTv.setText(charCount + "/" + material.getMax());
                long afterTime = System.currentTimeMillis();
                Log.d(TAG, "afterTextChanged: aftertime=" + afterTime);
            }
        };
        holder.inputEt.getEditText().addTextChangedListener(holder.textWatcher);
    }

    /**
     * Adds 0.5 before the int cast so positive values round to the nearest pixel: 55 dp at density
     * 1.5 is 82.5 + 0.5 = 83 px.
     */
    public static int dpToPx(Context context, float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    /**
     * Trims the text of the row held by focusedPosition and selectedHolder to its first max UTF-16
     * chars and shows the hint toast. Does nothing before any row was selected, for types other
     * than exactly "text", or for empty text. Unlike the watcher it measures String.length, so a
     * surrogate pair counts as two.
     */
    private void enforceMaxLength(int position, DubbingViewHolder holder) {
        if (selectedHolder != null) {
            MetaData.Material currentMaterial = getMaterial(focusedPosition);
            if (currentMaterial.getType().equals("text")) {
                int length = selectedHolder.inputEt.getEditText()
                        .getText()
                        .toString()
                        .length();
                int max = Integer.parseInt(currentMaterial.getMax());
                int min = Integer.parseInt(currentMaterial.getMin());
                if (length != 0) {
                    if (length > max) {
                        String hint = String.format(maxHintFormat, min, max);
                        // Setting the trimmed text also runs that editor's text watcher, which
                        // stores the text again.
                        selectedHolder.inputEt.getEditText().setText(selectedHolder.inputEt.getEditText().getText().toString().substring(0, max));
                        Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
                        currentMaterial.setText(selectedHolder.inputEt.getEditText().getText().toString());
                    }
                }
            }
        }
    }

    /**
     * Text row layout: the counter is shown and every image control is hidden.
     */
    private void showEditState(DubbingViewHolder b) {
        b.numberLayout.setVisibility(View.VISIBLE);
        b.addImg.setVisibility(View.INVISIBLE);
        b.addLayout.setVisibility(View.INVISIBLE);
        hideEditControls(b);
    }

    /**
     * Asks for any openable image through ACTION_GET_CONTENT. Request code 2 is the one
     * onActivityResult matches to start the crop.
     */
    private void openImagePicker() {
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        activity.startActivityForResult(galleryIntent, 2);
    }

    /**
     * Acts only on RESULT_OK and on the material at focusedPosition. A picked image (code 2) is
     * stored as the material's local URI and sent to the cropper at compression quality 50. A crop
     * result switches selectedHolder to the image state and loads the output with both caches
     * skipped.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final MetaData.Material material = getMaterial(focusedPosition);
            // 从相册选取图片后进入裁剪
            if (requestCode == 2) {
                // data must be non-null here; a result without a URI is ignored.
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    material.setLocalUri(imageUri);
                    Uri destinationUri = Uri.fromFile(new File(material.getLocalImgPath()));
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionQuality(50);
                    UCrop.of(material.getLocalUri(), destinationUri)
                            .withAspectRatio(Float.parseFloat(material.getWidth()),
                                    Float.parseFloat(material.getHeight()))
                            .withMaxResultSize(Integer.parseInt(material.getWidth()),
                                    Integer.parseInt(material.getHeight()))
                            .withOptions(options)
                            .start(activity);
                    Log.d(TAG, "REQUEST_PHOTO uri:" + imageUri);
                }
            }

            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                // selectedHolder must have been set by the click that started this pick or crop.
                showImageState(selectedHolder);
                material.setAdded(true);
                Glide.with(getContext()).load(resultUri.getPath())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(selectedHolder.selectImg);

                Log.d(TAG, "file uri:" + resultUri.getPath());
            }

        }
    }

    /**
     * hideEditControls runs last, so replace, edit and delete end INVISIBLE rather than GONE.
     */
    private void showAddState(DubbingViewHolder b) {
        b.numberLayout.setVisibility(View.INVISIBLE);
        b.addImg.setVisibility(View.VISIBLE);
        b.addLayout.setVisibility(View.VISIBLE);
        b.replaceImg.setVisibility(View.GONE);
        b.editImg.setVisibility(View.GONE);
        b.deleteImg.setVisibility(View.GONE);
        hideEditControls(b);
    }

    /**
     * Shows the chosen image with its replace, edit and delete controls, and hides the counter and
     * the add button.
     */
    private void showImageState(DubbingViewHolder b) {
        b.numberLayout.setVisibility(View.INVISIBLE);
        b.addImg.setVisibility(View.INVISIBLE);
        b.addLayout.setVisibility(View.INVISIBLE);
        b.selectImg.setVisibility(View.VISIBLE);
        b.selectedLayout.setVisibility(View.VISIBLE);
        b.replaceImg.setVisibility(View.VISIBLE);
        b.editImg.setVisibility(View.VISIBLE);
        b.deleteImg.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the edit and add states: hides the chosen image and its controls.
     */
    private void hideEditControls(DubbingViewHolder b) {
        b.selectImg.setVisibility(View.INVISIBLE);
        b.selectedLayout.setVisibility(View.INVISIBLE);
        b.replaceImg.setVisibility(View.INVISIBLE);
        b.editImg.setVisibility(View.INVISIBLE);
        b.deleteImg.setVisibility(View.INVISIBLE);
    }

    /**
     * textWatcher keeps the watcher added by the latest bindListeners call, so the next bind can
     * remove it before adding its own.
     */
    static class DubbingViewHolder {
        public ImageView origImg;
        public TextView indexTv;
        public ImageView selectImg;
        public ImageView editImg;
        public ImageView replaceImg;
        public ImageView deleteImg;
        public DubbingEditTxt inputEt;
        public ImageView addImg;
        public TextView numberTv;
        public View bottomLine;
        public RelativeLayout numberLayout;
        public LinearLayout addLayout;
        public ImageView defaultImg;
        public View viewBottom;
        public View topLine;
        public RelativeLayout leftLayout;
        private TextView replaceAnchor;
        private RelativeLayout selectedLayout;
        private TextWatcher textWatcher;

        private DubbingViewHolder() {
        }
    }
}
