/*
 * Collects a review of one order: four star ratings, each echoed by a text label, a required
 * comment and up to three optional photos. These are posted together to "MyOrder/CommentAdd".
 * Tapping a photo slot records it in bitmap_which, and initPhotoDialog starts either the camera or
 * a picker. onActivityResult then decodes the result, shrinks it, turns it by its EXIF angle
 * through getRealPathFromURI, readPictureDegree and rotaingImageView, and stores it in bitmap1 to
 * bitmap3. goEvalution encodes the stored bitmaps as PNG uploads, and on a reply with code 0 it
 * sets result 1 and finishes.
 */
package com.brileno.order;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpFile;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;
import com.brileno.util.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluationActivity extends BaseActivity implements
		View.OnClickListener {

	private SharedPreferences preferences;
	private TextView tv_title, tv_Mark, tv_Service, tv_Toste, tv_Delivery;
	private ImageView img_back;
	private Button btn_submit;
	private SquareImageView img_1, img_2, img_3;
	private RatingBar rating_Mark, rating_Service, rating_Taste, rating_Delivery;
	private EditText edit_order_evalution;

	private Bundle bundle;
	private String OId, MId, UId, ProductName;

	/**
	 * Request codes that tell the camera result from the picker result in onActivityResult.
	 */
	private int PHOTOGRAPH = 5634;
	private int PHOTO = 5635;
	/**
	 * Name of the camera output file, set just before the camera starts and used again in
	 * onActivityResult to rebuild the same path.
	 */
	private String tempImageUri = "";
	/**
	 * A null slot sends no file; each non-null one becomes one upload in goEvalution.
	 */
	private Bitmap bitmap1 = null, bitmap2 = null, bitmap3 = null;
	/** 判断是哪个。1,2,3三个含义 */
	private int bitmap_which = 1;

	/**
	 * Screen size in pixels, used only to size the thumbnails.
	 */
	public DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);

		findView();
	}

	private void findView() {

		preferences = Common.getSharedPreferences(getApplicationContext());
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The launching intent must carry OId, MId, UId and ProductName; they are sent unchanged
		// with the review.
		bundle = getIntent().getExtras();
		OId = bundle.getString("OId");
		MId = bundle.getString("MId");
		UId = bundle.getString("UId");
		ProductName = bundle.getString("ProductName");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("评价");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		rating_Mark = (RatingBar) findViewById(R.id.rating_Mark);
		rating_Service = (RatingBar) findViewById(R.id.rating_Service);
		rating_Taste = (RatingBar) findViewById(R.id.rating_Taste);
		rating_Delivery = (RatingBar) findViewById(R.id.rating_Delivery);
		edit_order_evalution = (EditText) findViewById(R.id.edit_order_evalution);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		img_1 = (SquareImageView) findViewById(R.id.img_1);
		img_1.setOnClickListener(this);
		img_2 = (SquareImageView) findViewById(R.id.img_2);
		img_2.setOnClickListener(this);
		img_3 = (SquareImageView) findViewById(R.id.img_3);
		img_3.setOnClickListener(this);

		tv_Mark = (TextView) findViewById(R.id.tv_Mark);
		tv_Service = (TextView) findViewById(R.id.tv_Service);
		tv_Toste = (TextView) findViewById(R.id.tv_Toste);
		tv_Delivery = (TextView) findViewById(R.id.tv_Delivery);

		rating_Mark
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Bands: 4.5 and up, 3.5 to under 4.5, 2.5 to under 3.5, 1.5 to under 2.5,
						// and the rest; for example, 3.0 falls in the third band. The other three
						// listeners use the same bands.
						if (rating >= 4.5) {
							tv_Mark.setText("很满意");
						} else if (rating >= 3.5 && rating < 4.5) {
							tv_Mark.setText("满意");
						} else if (rating >= 2.5 && rating < 3.5) {
							tv_Mark.setText("一般");
						} else if (rating >= 1.5 && rating < 2.5) {
							tv_Mark.setText("不满意");
						} else {
							tv_Mark.setText("很不满意");
						}
					}
				});

		rating_Service
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						if (rating >= 4.5) {
							tv_Service.setText("很满意");
						} else if (rating >= 3.5 && rating < 4.5) {
							tv_Service.setText("满意");
						} else if (rating >= 2.5 && rating < 3.5) {
							tv_Service.setText("一般");
						} else if (rating >= 1.5 && rating < 2.5) {
							tv_Service.setText("不满意");
						} else {
							tv_Service.setText("很不满意");
						}
					}
				});

		rating_Taste
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						if (rating >= 4.5) {
							tv_Toste.setText("很满意");
						} else if (rating >= 3.5 && rating < 4.5) {
							tv_Toste.setText("满意");
						} else if (rating >= 2.5 && rating < 3.5) {
							tv_Toste.setText("一般");
						} else if (rating >= 1.5 && rating < 2.5) {
							tv_Toste.setText("不满意");
						} else {
							tv_Toste.setText("很不满意");
						}
					}
				});

		rating_Delivery
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						if (rating >= 4.5) {
							tv_Delivery.setText("很满意");
						} else if (rating >= 3.5 && rating < 4.5) {
							tv_Delivery.setText("满意");
						} else if (rating >= 2.5 && rating < 3.5) {
							tv_Delivery.setText("一般");
						} else if (rating >= 1.5 && rating < 2.5) {
							tv_Delivery.setText("不满意");
						} else {
							tv_Delivery.setText("很不满意");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:

			onBackPressed();

			break;
		case R.id.btn_submit:
			// Only an exactly empty comment is refused; ratings and photos may be left as they
			// are.
			if (!edit_order_evalution.getText().toString().equals("")) {
				goEvalution();
			} else {
				Toast.makeText(this, "请输入评价内容!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.img_1:
			// The slot must be recorded before the dialog starts anything, because the result
			// arrives later in onActivityResult, which reads it.
			bitmap_which = 1;
			initPhotoDialog();
			break;
		case R.id.img_2:
			bitmap_which = 2;
			initPhotoDialog();
			break;
		case R.id.img_3:
			bitmap_which = 3;
			initPhotoDialog();
			break;

		default:
			break;
		}
	}

	/** 创建获取 相册 拍照 取消的dialog对话框 */
	private void initPhotoDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Shown first so that the layout set on its window afterwards replaces the default alert
		// content.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_photo);
		// 设置window属性
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button btn_photograph = (Button) window
				.findViewById(R.id.btn_photograph);
		Button btn_photo = (Button) window.findViewById(R.id.btn_photo);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);

		btn_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(// 判断内存卡是否可用
						Environment.MEDIA_MOUNTED)) {
					// localTempImgDir 和 tempImageUri 是拍照后 放照片的文件夹 和 照片名字
					File photofiledir = new File(Environment
							.getExternalStorageDirectory() + "/localTempImgDir");
					// 判断是否有这个文件夹，没有就创建
					if (!photofiledir.exists()) {
						photofiledir.mkdir();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相程序

					// A timestamp name gives each capture a new file in the same folder.
					tempImageUri = Calendar.getInstance().getTimeInMillis()
							+ ".png"; // 用当前时间作为文件名
					File tempphoto = new File(photofiledir, tempImageUri); // 生成这个文件
					Uri u = Uri.fromFile(tempphoto); // 通过上面生成的文件找到这个文件的路径
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u); // 保存照片
					startActivityForResult(intent, PHOTOGRAPH); // 返回获得到的图片
					// The dialog closes only when the camera is started; without storage it stays
					// open behind the toast.
					dialog.dismiss();
				} else {
					Toast.makeText(OrderEvaluationActivity.this, "没有检测到外部存储设备!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO);
				// Both choices close the dialog after starting their activity.
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 评价请求
	private void goEvalution() {
		PathMap map = Common.getMap();
		map.put("OId", OId);
		map.put("MId", MId);
		map.put("UId", UId);
		// The float ratings are truncated, so a 3.5 rating is sent as 3.
		map.put("Service", (int) rating_Service.getRating()); // 服务
		map.put("Mark", (int) rating_Mark.getRating()); // 商家评分
		map.put("Taste", (int) rating_Taste.getRating()); // 口味
		map.put("Delivery", (int) rating_Delivery.getRating()); // 配送速度
		map.put("MarkContent", edit_order_evalution.getText().toString());
		map.put("ProductName", ProductName);
		map.put("UserName", preferences.getString("_USER_NAME", ""));

		if (bitmap1 != null) {
			HttpFile httpFile = new HttpFile();
			// %f prints six decimals, so a name looks like "0.123456.png".
			httpFile.setFileName(String.format("%f.png", Math.random()));
			httpFile.setContent(this);
			httpFile.setFileContent(Bitmap2Bytes(bitmap1));
			// Slots 1, 2 and 3 map to ImgPath, ImgPath1 and ImgPath2; an empty slot leaves its key
			// out.
			map.put("ImgPath", httpFile);
		}
		if (bitmap2 != null) {
			HttpFile httpFile = new HttpFile();
			httpFile.setFileName(String.format("%f.png", Math.random()));
			httpFile.setContent(this);
			httpFile.setFileContent(Bitmap2Bytes(bitmap2));
			map.put("ImgPath1", httpFile);
		}
		if (bitmap3 != null) {
			HttpFile httpFile = new HttpFile();
			httpFile.setFileName(String.format("%f.png", Math.random()));
			httpFile.setContent(this);
			httpFile.setFileContent(Bitmap2Bytes(bitmap3));
			map.put("ImgPath2", httpFile);
		}

		HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);
		httpKit.post(this, "MyOrder/CommentAdd", map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				try {
					JSONObject jsonObject = new JSONObject(success);
					// Only code 0 counts as done; any other code in a success reply changes
					// nothing on screen.
					if (jsonObject.getInt("code") == 0) {
						Toast.makeText(OrderEvaluationActivity.this, "评论成功!",
								Toast.LENGTH_SHORT).show();
						// Result 1 tells the calling screen that a review was added.
						OrderEvaluationActivity.this.setResult(1);
						OrderEvaluationActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail(String fail) {
				try {
					// The fail body is read as JSON with a "msg" field; a body that is not JSON is
					// only logged.
					JSONObject jsonObject = new JSONObject(fail);
					Toast.makeText(OrderEvaluationActivity.this,
							jsonObject.getString("msg"), Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 把Bitmap转成Byte
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 相册图片
		if (requestCode == PHOTO && data != null) {

			ContentResolver resolver = getContentResolver();
			try {
				Uri originalUri = data.getData(); // 获得图片的uri

				String imglink = getRealPathFromURI(originalUri);
				int degree = readPictureDegree(imglink); // 获得用户选择的图片的路径，防止图片旋转，使用了readPictureDegree

				// Gallery thumbnails are screen-wide and half as tall: a 1080-pixel-wide screen
				// gives 1080×540. OPTIONS_RECYCLE_INPUT frees the full decoded bitmap.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(
						MediaStore.Images.Media.getBitmap(resolver, originalUri),
						dm.widthPixels, dm.widthPixels / 2,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// A rotated copy replaces the thumbnail, whose bitmap is then recycled inside
				// rotaingImageView; with no rotation the thumbnail itself comes back.
				bitmap = rotaingImageView(degree, bitmap);
				// bitmap_which picks the slot; any value other than 1 to 3 drops the bitmap.
				switch (bitmap_which) {
				case 1:
					bitmap1 = bitmap;
					img_1.setImageBitmap(bitmap);
					break;
				case 2:
					bitmap2 = bitmap;
					img_2.setImageBitmap(bitmap);
					break;
				case 3:
					bitmap3 = bitmap;
					img_3.setImageBitmap(bitmap);
					break;

				default:
					break;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 拍照图片
		else if (requestCode == PHOTOGRAPH) {
			// 这里的 tempImageUri 即是在拍照时定义的文件名
			// 从文件中创建uri
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/localTempImgDir/" + tempImageUri);
			ContentResolver resolver = getContentResolver();
			try {
				Bitmap bitmap;
				// insertImage copies the captured file into the media store and returns a content
				// URI string; that URI is used to find a path the EXIF reader can open.
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						resolver, file.getAbsolutePath(), null, null));
				// 获取到uri 根据uri获取imgPath 再由imgPath压缩图片
				String imgPath = getRealPathFromURI(uri);
				int degree = readPictureDegree(imgPath); // 获得拍照用户的图片的路径，防止图片旋转，使用了readPictureDegree
				// Camera thumbnails are square at a quarter of the screen width: 1080 gives
				// 270×270.
				bitmap = ThumbnailUtils.extractThumbnail(
						MediaStore.Images.Media.getBitmap(resolver, uri),
						dm.widthPixels / 4, dm.widthPixels / 4,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				bitmap = rotaingImageView(degree, bitmap);
				switch (bitmap_which) {
				case 1:
					bitmap1 = bitmap;
					img_1.setImageBitmap(bitmap);
					break;
				case 2:
					bitmap2 = bitmap;
					img_2.setImageBitmap(bitmap);
					break;
				case 3:
					bitmap3 = bitmap;
					img_3.setImageBitmap(bitmap);
					break;

				default:
					break;
				}
			} catch (FileNotFoundException e) {
				// Only the camera branch tells the user that reading the photo failed.
				Toast.makeText(OrderEvaluationActivity.this, "拍照失败,没有找到文件!",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(OrderEvaluationActivity.this, "拍照失败,读取文件失败!",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过Uri返回文件路径 注意通过uri不一定能够获取到文件; null when the provider gives no row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null,
				null, null);
		// Called directly, so the query runs on the current thread.
		Cursor cursor = loader.loadInBackground();
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty cursor returns null; the finally block closes the cursor on both returns.
			if (!cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 创建一个可以配置角度的矩阵变换，实现图片的旋转。
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	private static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// An angle of 0 leaves the identity matrix, so no turn is applied.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap answers the input itself when nothing rotates, and then it is kept.
		if (bitmap != null && resizedBitmap != bitmap) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		return resizedBitmap;
	}

	/**
	 * 运用ExifInterface 读取照片的角度; 0 without a path
	 * 
	 * @return int
	 */
	private static int readPictureDegree(String imgPath) {
		// Stays 0 for a missing path, an unreadable file or an orientation tag with no turn.
		int degree = 0;
		if (imgPath == null) {
			return degree;
		}
		try {
			ExifInterface exifInterface = new ExifInterface(imgPath);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Orientation values other than the three turns, such as mirrored ones, keep degree at
			// 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
