/*
 * Runs the iacd bot end to end against local control-tower, S3 and OCR servers. The test uploads
 * one rendered picture, registers the input bucket alias and the OCR settings as config rows, then
 * chains GetImagesForOcrTask, SubmitPictureToOcrTask, RetrieveOcrResultTask and TypeTextTask on
 * the same BotTaskRun. The transaction and the OCR task id found along the way are handed to the
 * following tasks through on and with. The finally block stops all three servers whatever fails.
 */
package com.dorsadex.odf2.iacd.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorsadex.odf2.core.BotTaskRun;
import com.dorsadex.odf2.core.orm.model.internal.ConfigEntity;
import com.dorsadex.odf2.core.orm.repository.ConfigRepository;
import com.dorsadex.odf2.core.task.result.SingleResult;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.dorsadex.rpa.helpers.RPA;
import com.dorsadex.rpa.helpers.UiElement;
import com.dorsadex.standin.StandInServer;
import com.dorsadex.standin.controltower.ControlTowerServer;
import com.dorsadex.standin.ocr.OcrStandIn;
import com.dorsadex.standin.s3.S3StandIn;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class IacdTasksTest {

    @Test
    void textReadFromEachPictureIsTypedIntoNotepad() throws Exception {
        ControlTowerServer controlTower = new ControlTowerServer();
        S3StandIn s3 = new S3StandIn();
        OcrStandIn ocr = new OcrStandIn();
        for (StandInServer server : List.of(controlTower, s3, ocr)) {
            // Port 0 lets each server take a free port; url() then supplies the address the rest
            // of the test uses.
            server.start(0);
        }
        try {
            // The empty PUTs on "/pictures" and "/ocr" create the two buckets, which must exist
            // before the picture is put into "pictures".
            put(s3.url() + "/pictures", new byte[0]);
            put(s3.url() + "/ocr", new byte[0]);
            put(s3.url() + "/pictures/label.png", picture("MILK 1.99"));
            // The secure-store entry "iacdInput" holds the key "pictures"; the alias config below
            // names "iacdInput", which links the bot's input to that bucket.
            put(controlTower.url() + "/secure-store/entries/iacdInput", "{\"key\":\"pictures\",\"value\":\"\"}".getBytes());
            BotTaskRun bot = new BotTaskRun("iacd").with("internalApplicationHost", controlTower.url())
                    .with("internalApplicationContextPath", "").with("endpoint-url", s3.url())
                    .with("access-key", "bot").with("secret-key", "bot");
            ConfigRepository config = bot.instance(ConfigRepository.class);
            // Map.of iterates in no fixed order, which does not matter here because each config
            // row is created on its own.
            Map.of(GetImagesForOcrTask.INPUT_BUCKET_ALIAS, "iacdInput", "odf.ocr.s3.bucket", "ocr",
                    "odf.ocr.sdk12.url", ocr.url()).forEach((name, value) -> {
                        ConfigEntity entity = new ConfigEntity(name);
                        entity.setValue(value);
                        config.create(entity);
                    });

            // The one picture yields one result row; its "_sys_transaction_id" column is used to
            // load the transaction that the following tasks run on.
            List<SingleResult> pictures = bot.output(GetImagesForOcrTask.class).getResults();
            assertEquals(1, pictures.size());
            bot.on(bot.instance(TransactionRepository.class).getRequiredTransactionById(
                    UUID.fromString(pictures.get(0).getColumns().get("_sys_transaction_id"))));
            // The id returned by the submit task becomes bot input, so the retrieve task asks
            // about that very OCR task.
            bot.with("_sys_ocr_task_id", bot.run(SubmitPictureToOcrTask.class).get("_sys_ocr_task_id"));
            // RetrieveOcrResultTask gives no rows until the OCR result is ready, so it is rerun
            // every 200 ms.
            while (bot.output(RetrieveOcrResultTask.class).getResults().isEmpty()) {
                Thread.sleep(200);
            }

            assertEquals("MILK 1.99", bot.run(TypeTextTask.class).get("text"));
            List<UiElement> windows = RPA.windows();
            // The Notepad window is taken to be the last one RPA lists; it is expected to be
            // closed again with the typed text in its first control.
            UiElement notepad = windows.get(windows.size() - 1);
            assertFalse(notepad.isOpen());
            assertEquals("MILK 1.99", notepad.getControls().get(0).getText());
        } finally {
            for (StandInServer server : List.of(controlTower, s3, ocr)) {
                server.stop();
            }
        }
    }

    /**
     * Draws the text in black 40-point sans-serif on a white 400 by 100 image with its baseline at
     * y=65, so the whole text fits, and returns it as PNG bytes.
     */
    private static byte[] picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 400, 100);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        graphics.drawString(text, 20, 65);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The response body is discarded and its status is not checked.
     */
    private static void put(String url, byte[] body) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .PUT(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.discarding());
    }
}
