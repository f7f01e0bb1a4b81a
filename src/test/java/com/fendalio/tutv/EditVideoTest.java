package com.fendalio.tutv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendalio.tutv.fragments.EditVideoFragment;
import com.fendalio.tutv.fragments.ShowFragment;
import com.fendalio.tutv.fragments.utils.MessageFragment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// Editing one of my videos and uploading a new one against the API stand-in (issue 7).
public class EditVideoTest extends AppTestBase {
	private String token;

	// Opens the form as VideoListAdapter.editVideo does
	private void edit(String idVideo) throws Exception {
		token = login("ana", "secreto1");
		startApp();
		EditVideoFragment f = new EditVideoFragment();
		Bundle args = new Bundle();
		args.putString("idVideo", idVideo);
		args.putBoolean("isPending", false);
		args.putBoolean("isUploading", false);
		args.putString("uploadString", "");
		f.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f, "editVideo").addToBackStack("tutv").commit();
		waitUntil(() -> spinner().getAdapter() != null && !text(R.id.videoTitle).isEmpty());
	}

	private Spinner spinner() { return (Spinner) activity.findViewById(R.id.spinnerCategories); }
	private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }
	private void type(int id, String s) { ((TextView) activity.findViewById(id)).setText(s); }
	private CompoundButton privateSwitch() { return (CompoundButton) ((RelativeLayout) activity.findViewById(R.id.layoutTogglePrivate)).getChildAt(0); }
	private void save() { shadowOf(activity).clickMenuItem(R.id.action_save_video_data); idle(); }

	// Saves and returns the message shown, touching it to go back to the form
	private String saveMessage() {
		save();
		waitUntil(() -> shown() instanceof MessageFragment);
		String m = text(R.id.touchButton);
		activity.findViewById(R.id.touchButton).performClick();
		// the form is built again and reloads its video and categories
		waitUntil(() -> shown() instanceof EditVideoFragment && spinner().getAdapter() != null);
		return m;
	}

	// Saves, accepts the "video subido" dialog and returns to the Ver grid
	private void saveOk() {
		save();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.video_uploaded_ok), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shown() instanceof ShowFragment);
		assertEquals("Ver", activity.getSupportActionBar().getTitle());
	}

	// Picks a small file made for the purpose in the upload item's file picker
	private byte[] upload() throws Exception {
		byte[] bytes = new byte[3000];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		File file = File.createTempFile("playa", ".mp4");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		shadowOf(activity).clickMenuItem(R.id.action_upload);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return bytes;
	}

	private JSONObject video(int id) throws Exception { return call("getVideo/es/" + id, null, token).getJSONObject("VIDEO"); }

	@Test
	public void editShowsTheVideoAndSavesTheNewData() throws Exception {
		edit("2");
		assertEquals("Perro surfista en la playa", text(R.id.videoTitle));
		assertEquals("Toby coge su primera ola.", text(R.id.videoDescription));
		assertEquals("perro,playa,surf", text(R.id.videoTags));
		assertEquals(18, spinner().getAdapter().getCount());
		assertEquals("Animales y Mascotas", spinner().getSelectedItem());
		for (int i = 0; i < 18; i++) assertNotEquals("MIS COMPRAS", spinner().getAdapter().getItem(i));
		type(R.id.videoTitle, "Perro surfista en Cádiz");
		type(R.id.videoTags, "perro,surf");
		spinner().setSelection(6);
		saveOk();
		JSONObject v = video(2);
		assertEquals("Perro surfista en Cádiz", v.getString("title"));
		assertEquals(2, v.getJSONArray("tags").length());
		assertEquals("7", v.getString("idCategory"));
	}

	@Test
	public void formChecksTitleDescriptionTagsAndTheKeyOnlyWhenPrivate() throws Exception {
		edit("10");
		assertTrue(privateSwitch().isChecked());
		assertEquals("musica1", text(R.id.videoPrivateKey));
		String empty = "Debes rellenar todos los campos.";
		for (int id : new int[] {R.id.videoTitle, R.id.videoDescription, R.id.videoTags, R.id.videoPrivateKey}) {
			String kept = text(id);
			type(id, "");
			assertEquals(empty, saveMessage());
			type(id, kept);
		}
		privateSwitch().setChecked(false);
		type(R.id.videoPrivateKey, "");
		saveOk();
		assertEquals("0", video(10).getString("private"));
	}

	@Test
	public void errorAnswerShowsItsMessage() throws Exception {
		edit("2");
		spinner().setSelection(0);
		assertEquals("Faltan datos obligatorios.", saveMessage().trim());
		assertEquals("2", video(2).getString("idCategory"));
		call("logout", null, token);
		upload();
		waitUntil(() -> shown() instanceof MessageFragment);
		assertEquals("Debes iniciar sesión.", text(R.id.touchButton));
	}

	@Test
	public void uploadSendsTheFileShowsProgressAndSavesTheData() throws Exception {
		startApp();
		shadowOf(activity).clickMenuItem(R.id.action_upload);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		token = login("ana", "secreto1");
		byte[] bytes = upload();
		waitUntil(() -> shown() instanceof EditVideoFragment && text(R.id.uploadProgressLabel).equals("100%"));
		assertEquals("25", shown().getArguments().getString("idVideo"));
		waitUntil(() -> activity.findViewById(R.id.uploadOKImage).isShown());
		waitUntil(() -> Arrays.equals(bytes, new URL(api.url() + "/media/25.mp4").openStream().readAllBytes()));
		waitUntil(() -> spinner().getAdapter() != null);
		type(R.id.videoTitle, "Atardecer en la playa");
		type(R.id.videoDescription, "Desde el paseo.");
		type(R.id.videoTags, "playa,sol");
		spinner().setSelection(17);
		saveOk();
		JSONObject v = video(25);
		assertEquals("Atardecer en la playa", v.getString("title"));
		assertEquals("18", v.getString("idCategory"));
	}
}
