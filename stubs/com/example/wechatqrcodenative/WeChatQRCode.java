/*
 * A stand-in for com.example.wechatqrcodenative.WeChatQRCode, the app's native wrapper of the
 * WeChat QR code detector of OpenCV's contrib modules, which no registry serves. It decodes with
 * OpenCV's own QR code detector (org.opencv.objdetect.QRCodeDetector, in the opencv library the
 * app already uses), with the same call: the decoded texts are returned and each code's corner
 * points are added to points as one Mat of four points.
 */
package com.example.wechatqrcodenative;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.objdetect.QRCodeDetector;

public class WeChatQRCode {
    private final QRCodeDetector detector = new QRCodeDetector();

    public List<String> detectAndDecode(Mat img, List<Mat> points) {
        List<String> decoded = new ArrayList<>();
        Mat corners = new Mat();
        if (detector.detectAndDecodeMulti(img, decoded, corners)) {
            // One row of four corner points per detected code, in the order of the decoded texts.
            for (int i = 0; i < corners.rows(); i++) {
                points.add(corners.row(i));
            }
        }
        return decoded;
    }
}
