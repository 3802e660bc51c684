/*
 * Sets up an activity from Inject annotations by reflection. The class annotation supplies the
 * layout, the close lock and whether nav_left gets a back handler. Field annotations bind views by
 * id and attach either a finishing listener or this activity's click handler. Only fields declared
 * on the concrete class are scanned.
 */
package cn.tallatra.frame.activity;

import android.content.Intent;
import android.view.View;

import cn.tallatra.frame.R;
import cn.tallatra.frame.annotation.Inject;

import java.lang.reflect.Field;

/**
 * activity在内部使用注解继承了点击事件（这里不做二次处理为了防止冲突，若要全新点击事件侧hold)
 */
public abstract class ClickActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void inject() {
		try {
			Class<?> clazz = this.getClass();
			Field[] fields = clazz.getDeclaredFields();
			if (clazz.isAnnotationPresent(Inject.class)) {
				Inject inject = clazz.getAnnotation(Inject.class);
				// The layout is set before the field loop so that findViewById can find the
				// annotated views.
				this.setContentView(inject.value());
				this.ifClose = inject.close();
				boolean ifBack = inject.back();
				if (ifBack) {
					findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mColor!=0&&mLocation!=null){
								Intent intent=getIntent();
								intent.putExtra("location", mLocation);
								intent.putExtra("color", mColor);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								ClickActivity.this.finish(RESULT_CANCELED, getIntent());
							}
						}
					});
				}
			}
			for (Field field : fields) {
				if (field.isAnnotationPresent(Inject.class)) {
					Inject inject = field.getAnnotation(Inject.class);
					int id = inject.value();
					if (id > 0) {
						field.setAccessible(true);
						if (findViewById(id) == null) {
							System.out.println(field.getName() + "is null(error)");
						}
						field.set(this, findViewById(id));
					}
					boolean close = inject.close();
					if (close) {
						findViewById(id).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ClickActivity.this.finish(RESULT_CANCELED, getIntent());
							}
						});
					}
					boolean click = inject.click();
					// When close is set it takes precedence, so a field marked with both close and
					// click only finishes the page.
					if (click && !close) {
						View view = findViewById(id);
						if (view == null) {
							System.out.println(clazz.getName() + "'s " + field.getName() + " is null(error)");
						}
						view.setOnClickListener(this);
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
