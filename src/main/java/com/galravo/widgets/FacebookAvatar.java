/*
 * An actor that draws a placeholder region straight away and, on a background thread, replaces it
 * with a user's profile picture. The picture is read from a local file named after the user id
 * when that file exists; otherwise it is fetched from a Graph API request and saved to that file
 * first. In both cases the Texture is built in a runnable posted to the main thread, because
 * OpenGL textures must be created there. The avatar field is swapped on that thread too, which is
 * where draw reads it.
 */
package com.galravo.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookAvatar extends Actor {

  private final String userId;
  /**
   * Starts as the placeholder and is replaced only on the main thread once a picture has loaded;
   * if loading fails, the placeholder stays.
   */
  private TextureRegion avatar;

  public FacebookAvatar(final String userId, TextureRegion initialPic, final int width, final int height) {

    this.userId = userId;
    this.avatar = initialPic;
    setSize(width, height);

    startDownload(width, height);

  }

  private void startDownload(final int width, final int height) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        // Empty and "Guest" ids never start a lookup, so those users keep the placeholder.
        if ("".equals(userId) || "Guest".equals(userId)) return;

        fetchPicture(width, height);
      }
    }).start();
  }

  private void fetchPicture(int width, int height) {

    String filename = "FruitCartoonCache/facebook/" + "fb" + userId + ".jpg";
    Gdx.files.external(filename);

    // The cache key is the user id alone, so a cached picture is reused whatever width and height
    // are asked for later.
    final FileHandle cachedPicture = Gdx.files.local("fb" + userId + ".jpg");
    if (cachedPicture.exists()) {

      Gdx.app.postRunnable(new Runnable() { // Main thread

        @Override
        public void run() {
          try {
            // Checked again because the posted runnable runs later, on the main thread, than the
            // check above.
            if (cachedPicture.exists()) {

              Texture texture = new Texture(cachedPicture);
              texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
              avatar = new TextureRegion(texture);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      });

    } else {

      try {

        // The actor's width and height are sent as the requested picture size.
        URL url = new URL("https://graph.facebook.com/" + userId
            + "/picture?width=" + width + "&height=" + height);

        HttpURLConnection connection = (HttpURLConnection) url
            .openConnection();

        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setUseCaches(true);
        connection.connect();

        InputStream is = connection.getInputStream();

        final FileHandle picture = Gdx.files.local("fb" + userId + ".jpg");
        // The picture is written to "fb<id>.jpg.part" and moved to "fb<id>.jpg" once complete, so a
        // cut download leaves no cache file that later runs would take for the picture.
        final FileHandle part = Gdx.files.local("fb" + userId + ".jpg.part");
        // write(false) replaces any earlier part file for this id; the streams and the connection
        // are closed whether or not the copy fails.
        try (BufferedOutputStream os = new BufferedOutputStream(part.write(false));
             BufferedInputStream in = new BufferedInputStream(is)) {
          // Copies in 16384-byte chunks until read returns -1 at the end of the stream.
          byte[] buf = new byte[8192 * 2];
          int len = 0;
          while ((len = in.read(buf)) > 0) {
            os.write(buf, 0, len);
          }
          os.flush();
          os.close(); // Closes the stream
          in.close(); // Closes the stream
        } finally {
          connection.disconnect();
        }
        // Reached only when the copy finished without an exception; any failure jumps to the catch
        // below and leaves the placeholder in place.
        part.moveTo(picture);

        Gdx.app.postRunnable(new Runnable() { // Main thread

          @Override
          public void run() {
            try {
              if (picture.exists()) {

                Texture texture = new Texture(picture);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                avatar = new TextureRegion(texture);
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        });

      } catch (Exception e) {
        e.printStackTrace();
      }

    }

  }

  @Override
  public void draw(Batch batch, float parentAlpha) {

      Color color = getColor();
      // The ternary keeps the smaller of the actor's alpha and parentAlpha: alpha 1 inside a
      // parent at 0.5 draws at 0.5, while alpha 0.3 draws at 0.3.
      batch.setColor(color.r, color.g, color.b, (!(color.a > parentAlpha) ? color.a : parentAlpha));

      final float originX = getWidth() / 2f;
      final float originY = getHeight() / 2f;
      // Drawn at scale 1 and rotated about the actor's centre; the actor's own scale is not
      // applied.
      batch.draw(avatar, getX(), getY(), originX, originY, getWidth(), getHeight(), 1, 1, getRotation());
  }
}
