package com.fendalio.tutv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// Editing one of my videos and uploading a new one against the API stand-in.
public class EditVideoTest extends AppTestBase {
	private String token;

	// Opens the form as VideoListAdapter.editVideo does
	private void edit(String idVideo) throws Exception {
		token = login("ana", "secreto1");
		startApp();
		form(idVideo);
		waitUntil(() -> spinner().getAdapter() != null && !text(R.id.videoTitle).isEmpty());
	}

	private void form(String idVideo) {
		EditVideoFragment f = new EditVideoFragment();
		Bundle args = new Bundle();
		args.putString("idVideo", idVideo);
		args.putBoolean("isPending", false);
		args.putBoolean("isUploading", false);
		args.putString("uploadString", "");
		f.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f, "editVideo").addToBackStack("tutv").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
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

	// A file made for the purpose
	private File file(int size) throws Exception {
		byte[] bytes = new byte[size];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		File file = File.createTempFile("playa", ".mp4");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		return file;
	}

	// Picks the item in the upload item's file picker
	private void pick(Uri uri) {
		shadowOf(activity).clickMenuItem(R.id.action_upload);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private byte[] upload() throws Exception {
		File file = file(3000);
		pick(Uri.fromFile(file));
		return Files.readAllBytes(file.toPath());
	}

	private byte[] media(int id) throws Exception { return new URL(api.url() + "/media/" + id + ".mp4").openStream().readAllBytes(); }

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
		waitUntil(() -> Arrays.equals(bytes, media(25)));
		waitUntil(() -> spinner().getAdapter() != null);
		// the form built again (after a message) sends no file again
		Files.write(Paths.get(shown().getArguments().getString("uploadString")), new byte[10]);
		type(R.id.videoTitle, "");
		saveMessage();
		answered();
		assertArrayEquals(bytes, media(25));
		type(R.id.videoTitle, "Atardecer en la playa");
		type(R.id.videoDescription, "Desde el paseo.");
		type(R.id.videoTags, "playa,sol");
		spinner().setSelection(17);
		saveOk();
		JSONObject v = video(25);
		assertEquals("Atardecer en la playa", v.getString("title"));
		assertEquals("18", v.getString("idCategory"));
	}

	@Test
	public void aFailedUploadShowsItsMessage() throws Exception {
		token = login("ana", "secreto1");
		startApp();
		// the stand-in refuses an empty file
		pick(Uri.fromFile(file(0)));
		waitUntil(() -> shown() instanceof EditVideoFragment && text(R.id.uploadProgressLabel).equals("El archivo no es válido."));
		assertFalse(activity.findViewById(R.id.uploadOKImage).isShown());
		// a file that can't be read
		pick(Uri.fromFile(new File("/nonexistent/playa.mp4")));
		waitUntil(() -> shown().getArguments().getString("idVideo").equals("26") && text(R.id.uploadProgressLabel).equals("Ha ocurrido un error, vuelva a intentarlo más tarde"));
		assertFalse(activity.findViewById(R.id.uploadOKImage).isShown());
		// an item with no file path
		pick(Uri.parse("content://media/external/video/media/7"));
		waitUntil(() -> shown() instanceof MessageFragment);
		assertEquals("El archivo no es válido.", text(R.id.touchButton));
	}

	@Test
	public void cancelStopsTheUpload() throws Exception {
		token = login("ana", "secreto1");
		startApp();
		File file = file(32 << 20);
		pick(Uri.fromFile(file));
		callsDone();
		// the stand-in takes nothing for now: the file waits on its way
		synchronized (api) {
			idle();
			assertTrue(shown() instanceof EditVideoFragment);
			Thread.sleep(500);
			activity.findViewById(R.id.cancelUploadButton).performClick();
			idle();
		}
		// the progress it tells on its way ends it
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitUntil(() -> done.getCount() == 0);
		assertTrue(media(25).length < file.length());
	}

	@Test
	public void beforeTheAnswersArriveSavingAsksForACategoryAndLeavingKeepsTheAppRunning() throws Exception {
		token = login("ana", "secreto1");
		startApp();
		form("2");
		activity.onBackPressed();
		answered();
		// the category list could not be had
		System.setProperty("tutv.server", "http://127.0.0.1:1");
		form("2");
		answered();
		for (int id : new int[] {R.id.videoTitle, R.id.videoDescription, R.id.videoTags, R.id.videoPrivateKey}) type(id, "x");
		save();
		waitUntil(() -> shown() instanceof MessageFragment);
		assertEquals("Debes rellenar todos los campos.", text(R.id.touchButton));
	}
}
